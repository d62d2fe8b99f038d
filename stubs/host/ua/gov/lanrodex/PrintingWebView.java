package ua.gov.lanrodex;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the WebView's renderer, which Robolectric (the app's host) doesn't have: a page loaded from data
 * finishes loading at once, and printing writes that page's HTML into a one-page PDF file, so the wizards' PDF steps
 * run. robolectric.properties names it for every run.
 */
@Implements(WebView.class)
public class PrintingWebView extends ShadowWebView {
    @RealObject private WebView view;

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        new Handler(Looper.getMainLooper()).post(() -> {
            WebViewClient client = getWebViewClient();
            if (client != null) {
                client.onPageFinished(view, baseUrl);
            }
        });
    }

    @Implementation
    protected PrintDocumentAdapter createPrintDocumentAdapter(String name) {
        String html = getLastLoadDataWithBaseURL().data;
        return new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes old, PrintAttributes attributes, CancellationSignal cancel, LayoutResultCallback callback, Bundle extras) {
                // Reports exactly one page whatever the HTML holds, where the real WebView adapter
                // lays out as many pages as the content fills.
                callback.onLayoutFinished(new PrintDocumentInfo.Builder(name).setPageCount(1).build(), true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor file, CancellationSignal cancel, WriteResultCallback callback) {
                try (FileOutputStream out = new FileOutputStream(file.getFileDescriptor())) {
                    // The output has no page objects, only the HTML as one comment line, so
                    // viewers show nothing.
                    out.write(("%PDF-1.4\n%" + html.replace('\n', ' ') + "\n%%EOF\n").getBytes(StandardCharsets.UTF_8));
                    callback.onWriteFinished(pages);
                } catch (IOException e) {
                    callback.onWriteFailed(e.toString());
                }
            }
        };
    }
}
