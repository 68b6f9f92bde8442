package com.umeng.socialize.media;

/**
 * Stand-in for Umeng share's web-page share object.
 */
public class UMWeb {
    private final String url;
    private String title;
    private String description;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The text handed to the target app: title, description and link, one per line. */
    public String toText() {
        StringBuilder sb = new StringBuilder();
        for (String s : new String[]{title, description, url}) {
            if (s != null && !s.isEmpty()) {
                sb.append(sb.length() > 0 ? "\n" : "").append(s);
            }
        }
        return sb.toString();
    }
}
