/*
 * Lists security contacts for CallSecurityDialogFragment. Each row shows a logo loaded in the
 * background, a name and a phone number, and a tap on the row starts a phone call to that number.
 * The RecyclerView callbacks hand off to createCallSecurityViewHolder and
 * bindCallSecurityViewHolder. CallSecurityViewHolder keeps the row's views plus the logo URL last
 * requested for it.
 */
package lanvivel.commons.panichandlernew;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import lanvivel.commons.model.server.CallSecurityResponse;

import java.util.List;

import unnamed.AppResources;
import unnamed.CloveHelper;
import unnamed.ImageLoader;
import unnamed.ImageTarget;
import unnamed.Transition;

public class CallSecurityListAdapter extends RecyclerView.Adapter {

    Context mContext;
    /**
     * Must not be null, because getItemCount reads its size directly.
     */
    List<CallSecurityResponse.DataBean> mBeanList;
    CallSecurityInterFace mCallSecurityInterFace;

    /**
     * Declares no methods; the adapter only stores the reference passed in.
     */
    public interface CallSecurityInterFace{

    }

    public CallSecurityListAdapter(Context context, List<CallSecurityResponse.DataBean> _beanList, CallSecurityInterFace callSecurityInterFace){
        this.mContext = context;
        this.mBeanList = _beanList;
        this.mCallSecurityInterFace = callSecurityInterFace;
    }

    public CallSecurityViewHolder createCallSecurityViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so layout_width and layout_height on the
        // item's root are applied.
        View v = LayoutInflater.from(mContext).inflate(AppResources.Layouts.call_security_listitem, parent, false);
        return new CallSecurityViewHolder(v);
    }

    public void bindCallSecurityViewHolder(final CallSecurityViewHolder holder, final int position) {
        final String logoUrl = mBeanList.get(position).getLogoUrl();
        // Recording the requested URL on the holder lets the async callback detect recycling. The
        // old image is cleared so a reused row does not show the previous contact's logo while the
        // new one loads.
        holder.logoUrl = logoUrl;
        holder.securityImage.setImageDrawable(null);
        ImageLoader.load(mContext, logoUrl, new ImageTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // Suppose the holder was rebound before the image arrived, for example from row 3
                // with URL A to row 9 with URL B. Then holder.logoUrl is B and A's bitmap is
                // dropped. TextUtils.equals also treats two nulls as equal.
                if (TextUtils.equals(holder.logoUrl, logoUrl)) {
                    holder.securityImage.setImageBitmap(CloveHelper.toCircleBitmap(resource));
                }
            }
        });
        holder.securityName.setText(mBeanList.get(position).getFullName());
        holder.securityPhone.setText(mBeanList.get(position).getPhoneNumber());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured at bind time. ACTION_CALL dials directly and needs
                // the CALL_PHONE permission.
                String number="tel:"+mBeanList.get(position).getPhoneNumber();
                Intent intent=new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(number));
                mContext.startActivity(intent);

            }
        });
    }
    @Override
    public int getItemCount() {
        return mBeanList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCallSecurityViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCallSecurityViewHolder((CallSecurityViewHolder) holder,position);
    }

    public class CallSecurityViewHolder extends RecyclerView.ViewHolder {
        TextView securityName;
        TextView securityPhone;
        ImageView securityImage;
        /**
         * URL of the most recent logo request for this holder, compared in the image callback.
         */
        String logoUrl;

        public CallSecurityViewHolder(View itemView) {
            super(itemView);
            securityImage = (ImageView) itemView.findViewById(AppResources.Ids.security_profile_img);
            securityName = (TextView) itemView.findViewById(AppResources.Ids.security_name);
            securityPhone = (TextView) itemView.findViewById(AppResources.Ids.security_phoneno);
        }
    }
}
