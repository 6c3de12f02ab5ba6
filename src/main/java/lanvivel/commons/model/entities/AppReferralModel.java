/*
 * Holds a reply with a status, a message and a data object whose referral templates each carry an
 * invite type, text, link and image; getters exist only for the data, the template list, the
 * invite type and the invite text.
 */
package lanvivel.commons.model.entities;

import java.util.List;

public class AppReferralModel {

    private String status;
    private DataBean data;
    private String message;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<ReferralTemplatesBean> referralTemplates;

        public List<ReferralTemplatesBean> getReferralTemplates() {
            return referralTemplates;
        }

        public static class ReferralTemplatesBean {

            private String inviteType;
            private String inviteText;
            private String inviteLink;
            private String inviteImage;

            public String getInviteType() {
                return inviteType;
            }

            public String getInviteText() {
                return inviteText;
            }

        }
    }
}
