package dorvonia;

/**
 * One promoted app from the registration answer: its code, title, package, icon and button colour.
 */
public class AppInfo {

    private int code;
    private String title;
    private String packageName;
    private String iconUrl;
    private String buttonColor;

    /**
     * Every field is set here only, and there are no setters, so an instance does not change once
     * built.
     */
    public AppInfo(int code, String title, String packageName, String iconUrl, String buttonColor) {
        this.code = code;
        this.title = title;
        this.packageName = packageName;
        this.iconUrl = iconUrl;
        this.buttonColor = buttonColor;
    }

    public String getTitle() {
        return title;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
