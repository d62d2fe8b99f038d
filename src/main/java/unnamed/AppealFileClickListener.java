/*
 * Click handler for a file row in an appeal list. It reads the PfuFile held in a Kotlin Ref box,
 * collects the file's name, id and eaid plus the appeal's subSys, and passes them to the adapter's
 * DownloadListener to start a download. Modes 0 and 1 run identical steps, and any other mode
 * throws NullPointerException. Every missing value is sent on as an empty string, never as null.
 */
package unnamed;

import android.view.View;

import app.appeals.list.AppealsAdapter;
import app.claim.state.DownloadListener;
import kotlin.jvm.internal.Ref;

import ua.gov.lanrodex.models.appeals.AppealItem;
import ua.gov.lanrodex.models.appeals.PfuFile;

public final class AppealFileClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; only 0 and 1 are handled.
     */
    public final int mode;
    /**
     * feedbackHost must be an AppealsAdapter, appealHolder a Ref.ObjectRef whose element is a
     * PfuFile or null, and appealItem an AppealItem or null; the casts in onClick throw
     * ClassCastException otherwise.
     */
    public final Object feedbackHost;
    public final Object appealHolder;
    public final Object appealItem;

    public AppealFileClickListener(int mode, Object feedbackHost, Object appealHolder, Object appealItem) {
        this.mode = mode;
        this.feedbackHost = feedbackHost;
        this.appealHolder = appealHolder;
        this.appealItem = appealItem;
    }

    @Override
    public final void onClick(View view) {
        // Stays empty unless the appeal item exists and has a non-null subSys.
        String subSys = "";
        switch (mode) {
            case 0: {
                // The Ref box is read at click time, so whatever file it holds when the row is
                // tapped is the one downloaded.
                PfuFile file = (PfuFile) ((Ref.ObjectRef) appealHolder).element;
                String name;
                // fall back to the file name when the display name is missing
                if (file == null || (name = file.getName()) == null) {
                    PfuFile fallbackFile = (PfuFile) ((Ref.ObjectRef) appealHolder).element;
                    name = fallbackFile != null ? fallbackFile.getFilename() : null;
                }
                // Example: with no file, or a file with neither name nor filename, the download is
                // started under the name "".
                if (name == null) {
                    name = "";
                }
                // The listener is taken from the adapter at click time, not when this handler is
                // built.
                DownloadListener downloadListener = ((AppealsAdapter) feedbackHost).downloadListener;
                PfuFile idFile = (PfuFile) ((Ref.ObjectRef) appealHolder).element;
                String id;
                if (idFile == null || (id = idFile.getId()) == null) {
                    id = "";
                }
                PfuFile eaidFile = (PfuFile) ((Ref.ObjectRef) appealHolder).element;
                String eaid;
                if (eaidFile == null || (eaid = eaidFile.getEaid()) == null) {
                    eaid = "";
                }
                AppealItem item = (AppealItem) appealItem;
                if (item != null) {
                    String itemSubSys = item.getSubSys();
                    if (itemSubSys != null) {
                        subSys = itemSubSys;
                    }
                }
                // Argument order is name, id, eaid, subSys; a file named "a.pdf" with id "7" and
                // no eaid on an item without subSys gives ("a.pdf", "7", "", "").
                downloadListener.startDownload(name, id, eaid, subSys);
                return;
            }
            // Same steps as mode 0.
            case 1: {
                PfuFile file = (PfuFile) ((Ref.ObjectRef) appealHolder).element;
                String name;
                // fall back to the file name when the display name is missing
                if (file == null || (name = file.getName()) == null) {
                    PfuFile fallbackFile = (PfuFile) ((Ref.ObjectRef) appealHolder).element;
                    name = fallbackFile != null ? fallbackFile.getFilename() : null;
                }
                if (name == null) {
                    name = "";
                }
                DownloadListener downloadListener = ((AppealsAdapter) feedbackHost).downloadListener;
                PfuFile idFile = (PfuFile) ((Ref.ObjectRef) appealHolder).element;
                String id;
                if (idFile == null || (id = idFile.getId()) == null) {
                    id = "";
                }
                PfuFile eaidFile = (PfuFile) ((Ref.ObjectRef) appealHolder).element;
                String eaid;
                if (eaidFile == null || (eaid = eaidFile.getEaid()) == null) {
                    eaid = "";
                }
                AppealItem item = (AppealItem) appealItem;
                if (item != null) {
                    String itemSubSys = item.getSubSys();
                    if (itemSubSys != null) {
                        subSys = itemSubSys;
                    }
                }
                downloadListener.startDownload(name, id, eaid, subSys);
                return;
            }
            default:
                // throw null raises NullPointerException for any mode other than 0 or 1.
                throw null;
        }
    }
}
