/*
 * Gathers the title and favicon that a WebView reports while loading a URL, so the pair can be
 * stored once both callbacks have fired. The constructor turns the chosen icon index into an icon
 * ID read from a string-array resource. The favicon is kept as PNG bytes only when that ID is
 * negative. readyToSave turns true after both onReceivedTitle and onReceivedIcon have run, in
 * either order.
 */
package eu.evmenia.iqlauncher;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;

public class UrlAssignmentWebChromeClient extends WebChromeClient {

    private String url;
    private String name;
    private int iconIndex;

    private String title = null;
    private byte[] icon = null;
    private boolean receivedTitle = false;
    private boolean receivedIcon = false;

    private int iconID = -1;

    public UrlAssignmentWebChromeClient(Context context, String url, String name, int iconIndex) {
        super();
        this.url = url;
        this.name = name;
        this.iconIndex = iconIndex;
        // iconIndex must lie within the resource array, and its entry must parse as an integer, or
        // the constructor throws.
        this.iconID = Integer.valueOf(context.getResources().getStringArray(R.array.appAreaAssignmentIconIndexEntryValues)[this.iconIndex]);
    }

    @Override
    public void onReceivedIcon(WebView webView, Bitmap icon) {
        // Cleared first, so a later call with a chosen icon ID or a null bitmap drops any favicon
        // stored earlier.
        this.icon = null;
        if (this.iconID < 0 && icon != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            icon.compress(Bitmap.CompressFormat.PNG, 100, stream);
            this.icon = stream.toByteArray();
        }
        this.receivedIcon = true;
        super.onReceivedIcon(webView, icon);
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        // The precedence is the given name, then the page title, then the URL; a null or empty
        // value counts as missing.
        String newTitle = this.name;
        if (newTitle == null || newTitle.length() == 0) {
            if (title != null && title.length() != 0) {
                newTitle = title;
            } else {
                newTitle = this.url;
            }
        }
        this.title = newTitle;
        this.receivedTitle = true;
        super.onReceivedTitle(webView, title);
    }

    public boolean readyToSave() {
        return this.receivedTitle && this.receivedIcon;
    }

    public String getTitle() {
        return this.title == null ? this.url : this.title;
    }

    public String getUrl() {
        return this.url;
    }

    public byte[] getIcon() {
        return this.icon;
    }

    public int getIconID() {
        return this.iconID;
    }

}
