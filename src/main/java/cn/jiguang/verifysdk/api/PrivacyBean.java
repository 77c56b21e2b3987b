package cn.jiguang.verifysdk.api;

/**
 * One agreement shown in the auth page's privacy line: its name, the page it opens and the
 * separator written before it. The text is what the line shows for it.
 */
public class PrivacyBean {
    private final String name;
    private final String url;
    private final String separator;
    private String text;

    public PrivacyBean(String name, String url, String separator) {
        this.name = name;
        this.url = url;
        this.separator = separator;
        this.text = (separator == null ? "" : separator) + name;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getSeparator() {
        return separator;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
