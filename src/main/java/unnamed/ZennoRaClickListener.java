/*
 * Click handler that shares form state with ZennoRaActivity. For feedback, the activity's
 * hasSpinnerError flag is cleared, set by the office and rating checks when they fail, and read
 * before anything is sent. A valid form becomes a FeedbackBody built from the office, service
 * center and staff spinners, the comment and the visible rating bars. That body is posted through
 * the Dagger storage on an io thread, and the result goes to a FeedbackSendCallback on the main
 * thread. The QR action logs an analytics event before it chooses between opening the scanner and
 * asking for camera permission.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.main.ViewIds;
import app.claim.core.state.AppUtils;
import app.claim.ui2.ViewContract;
import app.zennora.ui.FeedbackSendCallback;
import app.zennora.ui.ReferenceSpinnerPresenter;
import common.ui.extensions.CollectionUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;

import ua.gov.lanrodex.App;
import ua.gov.lanrodex.R;
import ua.gov.lanrodex.zalritor.QrCodeScanner;
import ua.gov.lanrodex.models.feedback.FeedbackBody;
import ua.gov.lanrodex.models.reception.appointment.OpfuItem;
import ua.gov.lanrodex.zennora.ZennoRaActivity;

/**
 * Handles three buttons of ZennoRaActivity: mode 0 validates and sends feedback, mode 1 opens
 * the QR scanner or asks for the camera, mode 2 swaps the QR panel for the data form.
 */
public final class ZennoRaClickListener implements View.OnClickListener {
    /**
     * 0 sends feedback, 1 handles the QR button and 2 switches panels; any other value throws
     * NullPointerException.
     */
    public final int mode;
    /**
     * Must be a ZennoRaActivity, because every branch casts it.
     */
    public final Object activity;

    public ZennoRaClickListener(int mode, Object activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                ZennoRaActivity zennoRaActivity = (ZennoRaActivity) activity;
                // Cleared first so an error from an earlier click does not block this one; each
                // failed check below sets it again.
                zennoRaActivity.hasSpinnerError = false;

                AppCompatSpinner opfuSpinner = (AppCompatSpinner) zennoRaActivity.findViewById(ViewIds.spinner_opfu);
                ReferenceSpinnerPresenter referenceSpinnerPresenter = zennoRaActivity.presenter;
                // The activity marks the office spinner against the loaded office items, which are
                // passed as null when there is no presenter.
                zennoRaActivity.markSpinnerError(opfuSpinner, referenceSpinnerPresenter != null ? referenceSpinnerPresenter.opfuItems : null);

                ReferenceSpinnerPresenter referenceSpinnerPresenter1;
                LinkedHashMap<String, OpfuItem> linkedHashMap;
                referenceSpinnerPresenter1 = zennoRaActivity.presenter;
                // an office has to be picked from a loaded, non-empty list
                boolean isOpfuSelected = false;
                if ((referenceSpinnerPresenter1 != null ? referenceSpinnerPresenter1.opfuItems : null) != null) {
                    referenceSpinnerPresenter1 = zennoRaActivity.presenter;
                    // An empty map skips the position check and leaves the flag false, because an
                    // empty list gives nothing to pick.
                    if (referenceSpinnerPresenter1 == null || (linkedHashMap = referenceSpinnerPresenter1.opfuItems) == null || !linkedHashMap.isEmpty()) {
                        Spinner selectedOpfuSpinner = (AppCompatSpinner) zennoRaActivity.findViewById(ViewIds.spinner_opfu);
                        // A missing spinner counts as position 0. Example: with three offices
                        // loaded, position 2 gives true and position 0 gives false.
                        isOpfuSelected = (selectedOpfuSpinner != null ? selectedOpfuSpinner.getSelectedItemPosition() : 0) >= 1;
                    }
                }
                if (isOpfuSelected) {
                    // at least one of the ratings has to be given
                    RatingBar competenceBar = (AppCompatRatingBar) zennoRaActivity.findViewById(ViewIds.rating_competence);
                    // The error fires only when all three bars are below 1, so a single rating of
                    // 1 or more passes. A missing bar counts as 0. Example: competence 0, manners
                    // 3 passes.
                    if ((competenceBar != null ? competenceBar.getRating() : 0.0F) < 1f) {
                        RatingBar mannersBar = (AppCompatRatingBar) zennoRaActivity.findViewById(ViewIds.rating_manners);
                        if ((mannersBar != null ? mannersBar.getRating() : 0.0F) < 1f) {
                            RatingBar generalBar = (AppCompatRatingBar) zennoRaActivity.findViewById(ViewIds.rating_general);
                            if ((generalBar != null ? generalBar.getRating() : 0.0F) < 1f) {
                                zennoRaActivity.hasSpinnerError = true;
                                String ratingError = zennoRaActivity.getString(R.string.qr_feedback_error);
                                Intrinsics.checkExpressionValueIsNotNull(ratingError, "getString(R.string.qr_feedback_error)");
                                zennoRaActivity.showMessage(ratingError, true);
                            }
                        }
                    }
                } else {
                    // With no office chosen the ratings are not checked at all, and only the
                    // office error is shown.
                    zennoRaActivity.hasSpinnerError = true;
                    opfuSpinner = (AppCompatSpinner) zennoRaActivity.findViewById(ViewIds.spinner_opfu);
                    // The spinner's first child is cast to TextView and turned soft red; if the
                    // spinner has no child, the color change is skipped.
                    View view2 = opfuSpinner != null ? opfuSpinner.getChildAt(0) : null;
                    {
                        if (view2 != null)
                            ((TextView) view2).setTextColor(ContextCompat.getColor(App.getAppContext(), R.color.soft_red));
                    }
                    String string = zennoRaActivity.getString(R.string.qr_feedback_opfu_error);
                    Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.qr_feedback_opfu_error)");
                    zennoRaActivity.showMessage(string, false);
                }
                zennoRaActivity = (ZennoRaActivity) activity;
                // Sending happens only when neither the office check nor the rating check failed.
                if (!zennoRaActivity.hasSpinnerError) {
                    AppCompatEditText editText = (AppCompatEditText) zennoRaActivity.findViewById(ViewIds.et_comment);
                    if (editText != null)
                        CollectionUtils.hideKeyboard((View) editText);
                    // The id is found by using the spinner's selected text as a key into the
                    // office map, and stays null when no entry matches.
                    Integer opfu_server_id = null;
                    if (((ZennoRaActivity) activity).presenter != null) {
                        opfuSpinner = (AppCompatSpinner) ((ZennoRaActivity) activity).findViewById(ViewIds.spinner_opfu);
                        referenceSpinnerPresenter1 = ((ZennoRaActivity) activity).presenter;
                        LinkedHashMap<String, OpfuItem> opfuItems = referenceSpinnerPresenter1 != null ? referenceSpinnerPresenter1.opfuItems : null;
                        // String.valueOf turns a missing spinner or selection into "null", which
                        // then matches no entry. Example: a selected "Office A" gives the id of
                        // the map's "Office A" item.
                        String selectedOpfu = String.valueOf(opfuSpinner != null ? opfuSpinner.getSelectedItem() : null);
                        if (opfuItems != null) {
                            OpfuItem opfuItem = opfuItems.get(selectedOpfu);
                            if (opfuItem != null)
                                opfu_server_id = opfuItem.getId();
                        }
                    }
                    ZennoRaActivity zennoRaActivity2 = (ZennoRaActivity) activity;
                    ReferenceSpinnerPresenter officePresenter = zennoRaActivity2.presenter;
                    Integer serviceCenterId = null;
                    if (officePresenter != null) {
                        AppCompatSpinner serviceCenterSpinner = (AppCompatSpinner) zennoRaActivity2.findViewById(ViewIds.spinner_service_center);
                        referenceSpinnerPresenter1 = ((ZennoRaActivity) activity).presenter;
                        // The presenter's selectedReferenceId maps the service center spinner's
                        // selection against the presenter's offices list.
                        serviceCenterId = officePresenter.selectedReferenceId(serviceCenterSpinner, referenceSpinnerPresenter1 != null ? referenceSpinnerPresenter1.offices : null);
                    }
                    AppCompatEditText etComment = (AppCompatEditText) ((ZennoRaActivity) activity).findViewById(ViewIds.et_comment);
                    // A missing comment field sends the text "null" as the comment, not an empty
                    // value.
                    String comment = String.valueOf(etComment != null ? etComment.getText() : null);
                    ZennoRaActivity zennoRaActivity3 = (ZennoRaActivity) activity;
                    ReferenceSpinnerPresenter referenceSpinnerPresenter2 = zennoRaActivity3.presenter;
                    Integer operator_id = null;
                    if (referenceSpinnerPresenter2 != null) {
                        // The operator id is resolved the same way, against the presenter's
                        // staffReferences.
                        AppCompatSpinner staffSpinner = (AppCompatSpinner) zennoRaActivity3.findViewById(ViewIds.spinner_staff_full_name);
                        ReferenceSpinnerPresenter staffPresenter = ((ZennoRaActivity) activity).presenter;
                        operator_id = referenceSpinnerPresenter2.selectedReferenceId(staffSpinner, staffPresenter != null ? staffPresenter.staffReferences : null);
                    }
                    Spinner staffNameSpinner = (AppCompatSpinner) ((ZennoRaActivity) activity).findViewById(ViewIds.spinner_staff_full_name);
                    String operator_name = null;
                    {
                        // The staff name is sent only for positions above 0, and position 0 or a
                        // missing spinner leaves operator_name null.
                        if (((staffNameSpinner != null ? staffNameSpinner.getSelectedItemPosition() : 0) > 0)) {
                            Spinner selectedStaffSpinner = (AppCompatSpinner) ((ZennoRaActivity) activity).findViewById(ViewIds.spinner_staff_full_name);
                            operator_name = String.valueOf(selectedStaffSpinner != null ? selectedStaffSpinner.getSelectedItem() : null);
                        }
                    }
                    String manners = null;
                    AppCompatRatingBar appCompatRatingBar2;
                    AppCompatRatingBar appCompatRatingBar1 = (AppCompatRatingBar) ((ZennoRaActivity) activity).findViewById(ViewIds.rating_general);
                    // Visibility 0 is View.VISIBLE, so a hidden or missing bar sends null for that
                    // score instead of ratingScore's value.
                    String general = (appCompatRatingBar1 != null && appCompatRatingBar1.getVisibility() == 0) ?
                            ((ZennoRaActivity) activity).ratingScore((AppCompatRatingBar) ((ZennoRaActivity) activity).findViewById(ViewIds.rating_general)) :
                            null;
                    appCompatRatingBar2 = (AppCompatRatingBar) ((ZennoRaActivity) activity).findViewById(ViewIds.rating_competence);
                    String competence;
                    if ((appCompatRatingBar2 != null && appCompatRatingBar2.getVisibility() == 0))
                        competence = ((ZennoRaActivity) activity).ratingScore((AppCompatRatingBar) ((ZennoRaActivity) activity).findViewById(ViewIds.rating_competence));
                    else
                        competence = null;
                    appCompatRatingBar1 = (AppCompatRatingBar) ((ZennoRaActivity) activity).findViewById(ViewIds.rating_manners);
                    if ((appCompatRatingBar1 != null && appCompatRatingBar1.getVisibility() == 0))
                        manners = ((ZennoRaActivity) activity).ratingScore((AppCompatRatingBar) ((ZennoRaActivity) activity).findViewById(ViewIds.rating_manners));
                    referenceSpinnerPresenter2 = ((ZennoRaActivity) activity).presenter;
                    if (referenceSpinnerPresenter2 != null) {
                        // Progress is shown before the request starts, and the request is sent
                        // only when a presenter exists, so a null presenter drops the submit
                        // silently.
                        ViewContract viewContract = referenceSpinnerPresenter2.getView();
                        if (viewContract != null)
                            viewContract.showProgress();
                        // The first constructor argument is left null, and the rest follow the
                        // order office id, service center id, operator id, operator name, comment,
                        // general, competence, manners.
                        FeedbackBody feedbackBody = new FeedbackBody(null, opfu_server_id, serviceCenterId, operator_id, operator_name, comment, general, competence, manners);
                        // Subscribing starts the request on an io thread, and
                        // FeedbackSendCallback, holding this presenter, receives the outcome on
                        // the main thread.
                        App.getDagger().createStorage().sendQualityControl(feedbackBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new FeedbackSendCallback(referenceSpinnerPresenter2));
                    }
                }
                return;
            case 1:
                // The event is logged on every press, whether or not the camera permission is
                // already granted.
                App.requireAnalytics().logEvent("doc_verification_qr_code", null);
                if (AppUtils.Helper.hasCameraPermission()) {
                    ZennoRaActivity scanActivity = (ZennoRaActivity) activity;
                    // scanRequestCode is the code the activity uses to recognise the scanner's
                    // result when it comes back.
                    scanActivity.startActivityForResult(new Intent(scanActivity, QrCodeScanner.class), ((ZennoRaActivity) activity).scanRequestCode);
                } else {
                    ZennoRaActivity permissionActivity = (ZennoRaActivity) activity;
                    // Asks for CAMERA with cameraPermissionRequest as the request code. This click
                    // does not start the scanner; the user's answer arrives in the activity's
                    // permission callback under that code.
                    ActivityCompat.requestPermissions(permissionActivity, new String[]{"android.permission.CAMERA"}, permissionActivity.cameraPermissionRequest);
                }
                return;
            case 2:
                // Hides the QR panel and shows the data form, and each view is skipped when it
                // cannot be found.
                ViewGroup ll_qr = ((ConstraintLayout) ((ZennoRaActivity) activity).findViewById(ViewIds.ll_qr));
                if (ll_qr != null)
                    ll_qr.setVisibility(View.GONE);

                ViewGroup constraint_data = ((ConstraintLayout) ((ZennoRaActivity) activity).findViewById(ViewIds.constraint_data));
                if (constraint_data != null)
                    constraint_data.setVisibility(View.VISIBLE);
                return;
            default:
                // Any mode other than 0, 1 or 2 throws NullPointerException.
                throw null;
        }
    }
}
