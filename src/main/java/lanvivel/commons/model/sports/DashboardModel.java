package lanvivel.commons.model.sports;

/**
 * One card of the dashboard built from a remote-config element: its title, image, position, type
 * and the element itself, whose events say what a tap on the card does.
 */
public class DashboardModel {

    private String title;
    private String imageUrl;
    private int index;
    private String type;
    private ScreenType screenType;
    private SportsResponseModel.DataBean.UiBean.ElementsBean element;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setScreenType(ScreenType screenType) {
        this.screenType = screenType;
    }

    public SportsResponseModel.DataBean.UiBean.ElementsBean getElement() {
        return element;
    }

    public void setElement(SportsResponseModel.DataBean.UiBean.ElementsBean element) {
        this.element = element;
    }
}
