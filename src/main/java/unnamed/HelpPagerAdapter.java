/*
 * Builds the pages of a four-page help walkthrough inside a ViewPager, one inflated layout per
 * page. The constructor picks the title, description, bottom-line and image arrays once, choosing
 * the last page's text by whether the relationship equals the guardian string; getCount returns
 * the title count and instantiateItem reads every array at the same position. Text is formatted
 * with the first responder's creator name, or "Someone" when there is none, and a row of up to ten
 * indicator dots marks the current page. The final page shows a button that asks the hosting
 * HelpWalkThroughActivity to close.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import lanvivel.commons.model.server.GetResponsibleForApiResponse;

import com.lanvivel.android.clovenet.ui.setupwizard.HelpWalkThroughActivity;
import com.renvaria.android.covenet.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Each page's data sits at the same index in titles, descriptions, bottomLines and images, so all
 * four arrays must keep the same length and order.
 */
public class HelpPagerAdapter extends PagerAdapter {
    /**
     * Used for string and drawable resources and for the layout inflater, and cast to
     * HelpWalkThroughActivity when the last page's button is clicked, so it must be that activity
     * for the click to succeed.
     */
    Context context;
    /**
     * Fetched again from the context on every instantiateItem call.
     */
    LayoutInflater inflater;
    String[] titles;
    String[] descriptions;
    String[] bottomLines;
    /**
     * Compared case-insensitively with the guardian string resource; it must be non-null or the
     * constructor throws.
     */
    String relationship;
    /**
     * Replaced by the constructor argument, which may be null; only the first element's creator is
     * read.
     */
    List<GetResponsibleForApiResponse> responders = new ArrayList<>();
    /**
     * True only when the relationship matched the guardian string.
     */
    boolean isGuardian = false;
    /**
     * Drawable resource ids; index 0 is replaced by a downloaded profile picture when a creator is
     * known.
     */
    int[] images;
    /**
     * Rewritten on each getCount call from titles.length.
     */
    int pageCount;

    /**
     * All strings are resolved once here; the two branches differ only in the title and
     * description of the fourth page (guardian versus angel text).
     */
    public HelpPagerAdapter(Context context, String relationship, List<GetResponsibleForApiResponse> responderList) {
        this.context = context;
        this.relationship = relationship;
        this.responders = responderList;

        // Any value other than the guardian string, including an empty one, takes the angel
        // branch.
        if (this.relationship.equalsIgnoreCase(context.getResources().getString(R.string.guardian))) {
            isGuardian = true;

            titles = new String[]{
                    context.getResources().getString(R.string.title_help),
                    context.getResources().getString(R.string.title_received_message),
                    context.getResources().getString(R.string.title_respond),
                    context.getResources().getString(R.string.guardian_title),
            };

            descriptions = new String[]{
                    context.getResources().getString(R.string.description_help),
                    context.getResources().getString(R.string.description_received_message),
                    context.getResources().getString(R.string.description_respond),
                    context.getResources().getString(R.string.guardian_description),
            };

            // The fourth bottom line is empty, so the last page's formatted bottom text is empty
            // too.
            bottomLines = new String[]{
                    context.getResources().getString(R.string.bottom_line_help),
                    context.getResources().getString(R.string.bottom_line_received_message),
                    context.getResources().getString(R.string.bottom_line_respond),
                    "",
            };

            // Images are indexed like the titles; the same drawable is used on pages two and
            // three.
            images = new int[]{
                    R.drawable.profile,
                    R.drawable.mobile_icon,
                    R.drawable.mobile_icon,
                    R.drawable.angels_image,
            };
        } else {
            titles = new String[]{
                    context.getResources().getString(R.string.title_help),
                    context.getResources().getString(R.string.title_received_message),
                    context.getResources().getString(R.string.title_respond),
                    context.getResources().getString(R.string.angel_title),
            };

            descriptions = new String[]{
                    context.getResources().getString(R.string.description_help),
                    context.getResources().getString(R.string.description_received_message),
                    context.getResources().getString(R.string.description_respond),
                    context.getResources().getString(R.string.angel_description),
            };

            bottomLines = new String[]{
                    context.getResources().getString(R.string.bottom_line_help),
                    context.getResources().getString(R.string.bottom_line_received_message),
                    context.getResources().getString(R.string.bottom_line_respond),
                    "",
            };

            images = new int[]{
                    R.drawable.profile,
                    R.drawable.mobile_icon,
                    R.drawable.mobile_icon,
                    R.drawable.angels_image,
            };


        }

    }


    /**
     * Selection drawables for the page indicator
     */
    final int maxViews = 10;

    /**
     * Table k of the indicators is read with the page position: its entry at position is
     * selected_page only when position equals k minus one, so dot k uses the selected drawable on
     * page k and the nonselected one elsewhere. For example, on position 2 only
     * pageThreeIndicator[2] is selected_page.
     */
    final int[] pageOneIndicator = new int[]{
            R.drawable.selected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
    }; //1

    final int[] pageTwoIndicator = new int[]{
            R.drawable.nonselected_page,
            R.drawable.selected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
    }; //2

    final int[] pageThreeIndicator = new int[]{
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.selected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
    };//3

    final int[] pageFourIndicator = new int[]{
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.selected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
    }; //4

    final int[] pageFiveIndicator = new int[]{
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.selected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
    }; //5

    final int[] pageSixIndicator = new int[]{
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.selected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
    }; //6

    final int[] pageSevenIndicator = new int[]{
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.selected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
    };//7

    final int[] pageEightIndicator = new int[]{
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.selected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
    };//8

    final int[] pageNineIndicator = new int[]{
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.selected_page,
            R.drawable.nonselected_page,
    }; //9

    /**
     * With ten entries per table, position must stay within 0 to 9 when these tables are indexed
     * in instantiateItem.
     */
    final int[] pageTenIndicator = new int[]{
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.nonselected_page,
            R.drawable.selected_page,
    }; // 10


    /**
     * Returns the number of titles, four with either constructor branch, and caches it in
     * pageCount.
     */
    @Override
    public int getCount() {
        // Return the array length
        pageCount = titles.length;
        // Checks that no indicator table is longer than the ten dot views in the layout; each
        // table here has exactly ten entries.
        if (pageOneIndicator.length > maxViews ||
                pageTwoIndicator.length > maxViews ||
                pageThreeIndicator.length > maxViews ||
                pageFourIndicator.length > maxViews ||
                pageFiveIndicator.length > maxViews ||
                pageSixIndicator.length > maxViews ||
                pageSevenIndicator.length > maxViews ||
                pageEightIndicator.length > maxViews ||
                pageNineIndicator.length > maxViews ||
                pageTenIndicator.length > maxViews) {

            // The exception is thrown and caught at once, so an oversize table only prints a stack
            // trace and the count is still returned.
            try {
                throw new Exception("this module is only support for 10 views, if you want extra please add in layout file");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return pageCount;
    }

    /**
     * instantiateItem returns the page view itself as its key, so an identity test matches views
     * to keys.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Inflates one page, fills it from the arrays at position, adds it to the pager and returns
     * the view as the page key, which the pager later hands back to destroyItem.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {


        TextView titletv, descriptiontv, bottomline;
        ImageView imageView, indicatorPageOne, indicatorPageTwo, indicatorPageThree, indicatorPageFour, indicatorPageFive,
                indicatorPageSix, indicatorPageSeven, indicatorPageEight, indicatorPageNine, indicatorPageTen, iconImageView;
        Button ok;
        TextView walkthrough;
        // The view is inflated with attachToRoot false because it is added to the container
        // explicitly further down.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.helper_walkthrough_view_pager, container,
                false);

        titletv = (TextView) itemView.findViewById(R.id.helperwalkthrough_title_tv);
        descriptiontv = (TextView) itemView.findViewById(R.id.helperwalkthrough_description_tv);
        ok = (Button) itemView.findViewById(R.id.helperwalkthrough_bt);
        iconImageView = (ImageView) itemView.findViewById(R.id.helperwalkthrough_titleicon_iv);
        imageView = (ImageView) itemView.findViewById(R.id.helperwalkthrough_description_image_iv);
        walkthrough = (TextView) itemView.findViewById(R.id.helper_walkthrough_tv);
        bottomline = (TextView) itemView.findViewById(R.id.helperwalkthrough_bottom_line_tv);

        // Indicator views one to getCount() are used without null checks, so the layout must
        // provide at least that many.
        indicatorPageOne = (ImageView) itemView.findViewById(R.id.page_indicator_pageone_iv);
        indicatorPageTwo = (ImageView) itemView.findViewById(R.id.page_indicator_pagetwo_iv);
        indicatorPageThree = (ImageView) itemView.findViewById(R.id.page_indicator_pagethree_iv);
        indicatorPageFour = (ImageView) itemView.findViewById(R.id.page_indicator_pagefour_iv);
        indicatorPageFive = (ImageView) itemView.findViewById(R.id.page_indicator_pagefive_iv);
        indicatorPageSix = (ImageView) itemView.findViewById(R.id.page_indicator_pagesix_iv);
        indicatorPageSeven = (ImageView) itemView.findViewById(R.id.page_indicator_pageseven_iv);
        indicatorPageEight = (ImageView) itemView.findViewById(R.id.page_indicator_pageeight_iv);
        indicatorPageNine = (ImageView) itemView.findViewById(R.id.page_indicator_pagenine_iv);
        indicatorPageTen = (ImageView) itemView.findViewById(R.id.page_indicator_pageten_iv);

        // i runs from 0 to getCount() inclusive and case 0 matches nothing, so with four pages
        // dots one to four are set and made visible while dots five to ten keep their layout
        // visibility.
        for (int i = 0; i <= getCount(); i++) {

            switch (i) {
                case 1:
                    // pageOneIndicator[position] is selected_page only when position is 0, so dot
                    // one uses the selected drawable on the first page and the nonselected one on
                    // the others.
                    indicatorPageOne.setImageResource(pageOneIndicator[position]);
                    indicatorPageOne.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    indicatorPageTwo.setImageResource(pageTwoIndicator[position]);
                    indicatorPageTwo.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    indicatorPageThree.setImageResource(pageThreeIndicator[position]);
                    indicatorPageThree.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    indicatorPageFour.setImageResource(pageFourIndicator[position]);
                    indicatorPageFour.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    indicatorPageFive.setImageResource(pageFiveIndicator[position]);
                    indicatorPageFive.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    indicatorPageSix.setImageResource(pageSixIndicator[position]);
                    indicatorPageSix.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    indicatorPageSeven.setImageResource(pageSevenIndicator[position]);
                    indicatorPageSeven.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    indicatorPageEight.setImageResource(pageEightIndicator[position]);
                    indicatorPageEight.setVisibility(View.VISIBLE);
                    break;
                case 9:
                    indicatorPageNine.setImageResource(pageNineIndicator[position]);
                    indicatorPageNine.setVisibility(View.VISIBLE);
                    break;
                case 10:
                    indicatorPageTen.setImageResource(pageTenIndicator[position]);
                    indicatorPageTen.setVisibility(View.VISIBLE);
                    break;
            }

        }


        /**
         * If Number of views differ from number ImageResources then it will show the exception,
         * Before adding the new views ImageResource should be add
         */
        if (titles.length > getCount()
                || descriptions.length > getCount()
                || images.length > getCount()) {
            // Thrown and caught in place: a mismatch only prints a stack trace and page building
            // continues.
            try {
                throw new Exception("Mismatch the number of views");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Any exception from here up to addView is caught and dropped; the button listener below
        // is still set and the view is still returned, but it has not been added to the container.
        try {
            // Only the first responder's creator is used; a null or empty list, or a first entry
            // without a creator, falls back to the generic name below.
            if (responders != null && responders.size() > 0 && responders.get(0).getCreator() != null) {
                // The title string acts as a format pattern: a %s in it becomes the creator's
                // name, and a pattern without placeholders comes back unchanged.
                titletv.setText(String.format(titles[position], responders.get(0).getCreator().getName()));
                descriptiontv.setText(String.format(descriptions[position], responders.get(0).getCreator().getName()));
                iconImageView.setVisibility(View.INVISIBLE);

                // Only the first page swaps its drawable for the creator's profile picture, loaded
                // from a URL built from the creator id; the other pages keep their bundled
                // drawables.
                if (position == 0) {
                    String imageUrl = ImageLoader.getProfileImageUrl(responders.get(0).getCreator().getId());
                    ImageLoader.load(context, imageView, imageUrl);
                } else {
                    imageView.setImageResource(images[position]);
                }
                bottomline.setText(String.format(bottomLines[position], responders.get(0).getCreator().getName()));
            } else {
                // With no creator, "Someone" fills the placeholders and every page, the first
                // included, shows its bundled drawable.
                titletv.setText(String.format(titles[position], "Someone"));
                descriptiontv.setText(String.format(descriptions[position], "Someone"));
                iconImageView.setVisibility(View.INVISIBLE);

                imageView.setImageResource(images[position]);

                bottomline.setText(String.format(bottomLines[position], "Someone"));
            }

            // An empty title hides the title view; the description is checked only when the title
            // is not empty, so with both empty only the title is hidden.
            if (CloveHelper.isNullOrEmpty(titletv.getText().toString())) {
                titletv.setVisibility(View.GONE);
            } else if (CloveHelper.isNullOrEmpty(descriptiontv.getText().toString())) {
                descriptiontv.setVisibility(View.GONE);
            }
            // getCount() - 1 is 3 with four titles, so only the fourth page shows the button,
            // relabelled with the set_profile text, and hides the walkthrough text.
            if (position == getCount() - 1) {
                ok.setVisibility(View.VISIBLE);
                ok.setText(context.getResources().getString(R.string.set_profile));
                walkthrough.setVisibility(View.GONE);
            }
            ((ViewPager) container).addView(itemView);
        } catch (Exception ex) {
        }


        // Set outside the try, so the listener is attached even if filling the page failed; a
        // click casts the context to HelpWalkThroughActivity and asks it to close.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HelpWalkThroughActivity) context).closeActivity();
            }


        });
        return itemView;
    }

    /**
     * Removes the view that instantiateItem returned as the key; the cast holds because that
     * method returns the page view every time.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Remove the page view from the pager
        container.removeView((View) object);

    }
}
