/*
 * Names the three shared-preference files. getPrefName gives the file name that PreferenceUtil
 * passes to getSharedPreferences.
 */
package unnamed;

public enum  PrefFile {
    CLOVE_APP("cloveAppPref"),
    CLOVE_NET_APP("cloveNetAppPref"),
    CLOVE_COMMON_APP("cloveCommonAppPref");

    private String prefName;

    PrefFile(String name){
        prefName = name;
    }

    public String getPrefName() {
        return prefName;
    }
}
