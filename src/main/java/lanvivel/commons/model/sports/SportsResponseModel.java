/*
 * Read-only tree of plain data holders for a screen-layout response: a top level with data,
 * message and status, where data holds a list of UI screens, each screen holds a name, a
 * placeholder and a list of elements, and each element carries an index, content, events and a
 * style. Callers walk it from the top through getData().getUi(), then getElements(), then
 * getContent() or getEvents() for each element. No class here has a setter or constructor, so
 * every field keeps its default (null, 0 or false) unless it is filled reflectively, for example
 * by a JSON mapper matching field names.
 */
package lanvivel.commons.model.sports;

import java.util.List;

public class SportsResponseModel {

    private DataBean data;
    private String message;
    private String status;

    /**
     * Returns the stored reference, which stays null unless the data field was filled.
     */
    public DataBean getData() {
        return data;
    }


    public static class DataBean {

        private List<UiBean> ui;

        /**
         * Returns the list itself, not a copy, so any change a caller makes is seen by every later
         * reader; the result is null when the list was never filled.
         */
        public List<UiBean> getUi() {
            return ui;
        }

        public static class UiBean {

            private String screenName;
            private String placeholder;
            private List<ElementsBean> elements;

            public String getScreenName() {
                return screenName;
            }

            public String getPlaceholder() {
                return placeholder;
            }

            public List<ElementsBean> getElements() {
                return elements;
            }

            public static class ElementsBean {

                /**
                 * Primitive int, so a missing index reads as 0 and cannot be told apart from an
                 * explicit 0.
                 */
                private int index;
                private ContentBean content;
                private List<EventsBean> events;
                /**
                 * Resolves to ElementsBean.StyleBean declared further down, not to any of the
                 * same-named StyleBean classes nested inside the content beans.
                 */
                private StyleBean style;

                public int getIndex() {
                    return index;
                }

                public ContentBean getContent() {
                    return content;
                }

                public List<EventsBean> getEvents() {
                    return events;
                }

                /**
                 * Holds the display parts of one element; title, subtitle, image and type are read
                 * through getters, for example getContent().getTitle().getText() for the title
                 * string.
                 */
                public static class ContentBean {

                    private DescriptionBean description;
                    private TitleBean title;
                    private ImageBean image;
                    private SubtitleBean subtitle;
                    private TypeBean type;

                    public TitleBean getTitle() {
                        return title;
                    }

                    public SubtitleBean getSubtitle() {
                        return subtitle;
                    }

                    public ImageBean getImage() {
                        return image;
                    }

                    public TypeBean getType() {
                        return type;
                    }

                    public static class TypeBean {

                        private String text;

                        public String getText() {
                            return text;
                        }
                    }

                    public static class ImageBean {

                        private String src;

                        public String getSrc() {
                            return src;
                        }
                    }

                    public static class DescriptionBean {

                        private String text;
                        /**
                         * Refers to DescriptionBean.StyleBean; each text bean nests its own
                         * StyleBean holding only a color, so these are distinct types despite the
                         * shared name.
                         */
                        private StyleBean style;

                        public static class StyleBean {

                            private String color;
                        }
                    }

                    public static class TitleBean {

                        private String text;
                        private StyleBean style;

                        public String getText() {
                            return text;
                        }

                        public static class StyleBean {

                            private String color;
                        }
                    }


                    public static class SubtitleBean {

                        private String text;
                        private StyleBean style;

                        public String getText() {
                            return text;
                        }

                        public static class StyleBean {

                            private String color;
                        }
                    }


                }

                public static class StyleBean {

                    private String backgroundColor;
                    private String backgroundImage;
                }

                /**
                 * Describes one event attached to an element: its name, action, target, url and
                 * window settings, each returned as the stored reference, which may be null.
                 */
                public static class EventsBean {

                    private String target;
                    private String name;
                    private String action;
                    private String url;
                    private WindowBean window;

                    public String getName() {
                        return name;
                    }

                    public String getAction() {
                        return action;
                    }

                    public String getUrl() {
                        return url;
                    }

                    public String getTarget() {
                        return target;
                    }

                    public WindowBean getWindow() {
                        return window;
                    }

                    public static class WindowBean {

                        private CoveJsInterfaceBean coveJsInterface;
                        private NavBarBean navBar;

                        public CoveJsInterfaceBean getCoveJsInterface() {
                            return coveJsInterface;
                        }

                        public static class CoveJsInterfaceBean {

                            private boolean enable;

                            /**
                             * Primitive boolean, so this returns false whenever the value was
                             * never set.
                             */
                            public boolean getEnable() {
                                return enable;
                            }
                        }

                        public static class NavBarBean {

                            private boolean display;
                            /**
                             * Resolves to NavBarBean.TitleBean nested just below, which shadows
                             * ContentBean.TitleBean within this class.
                             */
                            private TitleBean title;
                            private CloseButtonBean closeButton;

                            public static class TitleBean {

                                private StyleBean style;
                                private String text;

                                public static class StyleBean {

                                    private String color;
                                }
                            }

                            public static class CloseButtonBean {

                                private boolean enable;
                            }
                        }
                    }
                }
            }
        }
    }
}
