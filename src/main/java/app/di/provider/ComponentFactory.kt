/*
 * Hands out the app's presenters, stores, view models and fragments, one method per type, each a
 * plain no-argument constructor call. No instance is cached, so every call returns a fresh object,
 * and two callers never share state through this class. The class has no fields and needs no call
 * order. Where two imported packages hold classes with the same simple name, the method spells out
 * the full package name, and its own name says which package it serves.
 */
package app.di.provider

import app.appeal.detail.AppealsPresenter
import app.appeal.detail.FileAppealPresenter
import app.appeal.files.AppealFileStorage
import app.appeal.files.ReceptionFragment
import app.appointment.booking.AppointmentPresenter
import app.appointment.booking.TicketPresenter
import app.auth.ecp.EcpAuthFragment
import app.auth.ecp.EcpStateFragment
import app.auth.ecp.LoginPresenter
import app.talsator.claim.AddressSpinners
import app.talsator.claim.TalsaTorDataPresenter
import app.talsator.claim.TalsaTorReferenceStore
import app.talsator.claim.TalsaTorStepFivePresenter
import app.talsator.claim.TalsaTorStepPresenter
import app.talsator.claim.BankPresenter
import app.talsator.claim.DocumentAndCountrySpinners
import app.claim.data.PersDataPresenter
import app.claim.dictionary.AddressPresenter
import app.claim.dictionary.ChangeUserDataPresenter
import app.claim.dictionary.ClaimSigner
import app.claim.dictionary.ClaimStepState
import app.claim.dictionary.ReferenceSpinnerBinder
import app.claim.files.ClaimPdfHtmlBuilder
import app.claim.files.ClaimReasonSpinners
import app.claim.files.PensionSpinnerPresenter
import app.claim.files.ReferenceSpinners
import app.claim.files.StepSendClaimPresenter
import app.claim.pdf.ClaimPresenter
import app.claim.pdf.ClaimPresenterHolder
import app.claim.pdf.StepFourPresenter
import app.pelvelio.PelveLioStore
import app.disability.DisabilityListStore
import app.zalritor.watch.ZalriTorPresenter
import app.insurance.experience.ExperienceViewModel
import app.galleno.list.KmesListViewModel
import app.main.BadgesPresenter
import app.messages.MessagesPresenter
import app.quavinix.appeal.QuaviNixAppealPresenter
import app.pension.ui.PensionInfoPresenter
import app.profile.ui.ProfilePresenter
import app.reception.ui.ReceptionDeleteState
import app.reception.ui.ReceptionListModel
import p.a.a.remoteinfo.RemoteInfoPresenter
import app.salary.SalaryState
import app.norvatro.list.NorvaTroPresenter
import employmenthistory.ui.EmploymentHistoryViewModel

class ComponentFactory {

    /**
     * Written with the full package name because app.zennora.ui has a class with the same
     * simple name.
     */
    fun provideKmesReferenceSpinnerPresenter(): app.galleno.request.ReferenceSpinnerPresenter =
        app.galleno.request.ReferenceSpinnerPresenter()

    /**
     * A new LoginPresenter comes back on every call, so a caller that needs the same one later
     * must keep the reference it got.
     */
    fun provideLoginPresenter(): LoginPresenter =
        LoginPresenter()

    fun provideBadgesPresenter(): BadgesPresenter =
        BadgesPresenter()

    fun provideMessagesPresenter(): MessagesPresenter =
        MessagesPresenter()

    /**
     * Stores are made per call like the presenters, so data held by one instance is not seen by
     * another instance from this factory.
     */
    fun provideDisabilityListStore(): DisabilityListStore =
        DisabilityListStore()

    /**
     * Even the holder is built fresh each time; callers that must share one keep the returned
     * reference.
     */
    fun provideClaimPresenterHolder(): ClaimPresenterHolder =
        ClaimPresenterHolder()

    fun provideClaimPresenter(): ClaimPresenter =
        ClaimPresenter()

    fun provideStepFourPresenter(): StepFourPresenter =
        StepFourPresenter()

    fun provideQuaviNixAppealComponent(): QuaviNixAppealPresenter =
        QuaviNixAppealPresenter()

    fun providePensionInfoPresenter(): PensionInfoPresenter =
        PensionInfoPresenter()

    fun providePersDataPresenter(): PersDataPresenter =
        PersDataPresenter()

    fun provideProfilePresenter(): ProfilePresenter =
        ProfilePresenter()

    /**
     * Fully qualified for the same name clash as the Kmes spinner method, here on the
     * app.zennora.ui side.
     */
    fun provideZennoRaReferenceSpinnerPresenter(): app.zennora.ui.ReferenceSpinnerPresenter =
        app.zennora.ui.ReferenceSpinnerPresenter()

    fun provideRemoteInfoPresenter(): RemoteInfoPresenter =
        RemoteInfoPresenter()

    fun provideSalaryState(): SalaryState =
        SalaryState()

    fun provideAppealFileStorage(): AppealFileStorage =
        AppealFileStorage()

    /**
     * Returns a new fragment; this method sets no arguments Bundle on it.
     */
    fun provideReceptionFragment(): ReceptionFragment =
        ReceptionFragment()

    /**
     * app.claim.files and app.claim.dictionary each have a ReferencePresenter, so this method and
     * provideClaimDictionaryReferencePresenter both write out the package.
     */
    fun provideClaimFilesReferencePresenter(): app.claim.files.ReferencePresenter =
        app.claim.files.ReferencePresenter()

    fun provideClaimReasonSpinners(): ClaimReasonSpinners =
        ClaimReasonSpinners()

    fun provideClaimPdfHtmlBuilder(): ClaimPdfHtmlBuilder =
        ClaimPdfHtmlBuilder()

    fun provideStepSendClaimPresenter(): StepSendClaimPresenter =
        StepSendClaimPresenter()

    fun provideReferenceSpinners(): ReferenceSpinners =
        ReferenceSpinners()

    fun providePensionSpinnerPresenter(): PensionSpinnerPresenter =
        PensionSpinnerPresenter()

    fun provideNorvaTroPresenter(): NorvaTroPresenter =
        NorvaTroPresenter()

    /**
     * ReceptionDeleteState and ReceptionListModel come from separate calls, so the two share no
     * instance through this factory.
     */
    fun provideReceptionDeleteState(): ReceptionDeleteState =
        ReceptionDeleteState()

    fun provideReceptionListModel(): ReceptionListModel =
        ReceptionListModel()

    fun provideFileAppealPresenter(): FileAppealPresenter =
        FileAppealPresenter()

    fun provideAppealsPresenter(): AppealsPresenter =
        AppealsPresenter()

    fun provideAppointmentPresenter(): AppointmentPresenter =
        AppointmentPresenter()

    fun provideTicketPresenter(): TicketPresenter =
        TicketPresenter()

    fun provideTalsaTorStepPresenter(): TalsaTorStepPresenter =
        TalsaTorStepPresenter()

    fun provideTalsaTorStepFivePresenter(): TalsaTorStepFivePresenter =
        TalsaTorStepFivePresenter()

    fun provideTalsaTorReferenceStore(): TalsaTorReferenceStore =
        TalsaTorReferenceStore()

    fun provideTalsaTorDataPresenter(): TalsaTorDataPresenter =
        TalsaTorDataPresenter()

    fun provideBankPresenter(): BankPresenter =
        BankPresenter()

    fun provideAddressSpinners(): AddressSpinners =
        AddressSpinners()

    fun provideDocumentAndCountrySpinners(): DocumentAndCountrySpinners =
        DocumentAndCountrySpinners()

    /**
     * A fresh ClaimStepState per call, so two calls never see each other's state.
     */
    fun provideClaimStepState(): ClaimStepState =
        ClaimStepState()

    fun provideClaimSigner(): ClaimSigner =
        ClaimSigner()

    /**
     * Counterpart of provideClaimFilesReferencePresenter, for the class in app.claim.dictionary.
     */
    fun provideClaimDictionaryReferencePresenter(): app.claim.dictionary.ReferencePresenter =
        app.claim.dictionary.ReferencePresenter()

    fun provideChangeUserDataPresenter(): ChangeUserDataPresenter =
        ChangeUserDataPresenter()

    fun provideAddressPresenter(): AddressPresenter =
        AddressPresenter()

    fun provideReferenceSpinnerBinder(): ReferenceSpinnerBinder =
        ReferenceSpinnerBinder()

    fun providePelveLioStore(): PelveLioStore =
        PelveLioStore()

    fun provideZalriTorPresenter(): ZalriTorPresenter =
        ZalriTorPresenter()

    /**
     * Like provideReceptionFragment, it returns a new fragment without setting arguments.
     */
    fun provideEcpStateFragment(): EcpStateFragment =
        EcpStateFragment()

    /**
     * The view model is built by its constructor directly, not through a ViewModelProvider, so
     * this call does not keep it in any ViewModelStore.
     */
    fun provideEmploymentHistoryViewModel(): EmploymentHistoryViewModel =
        EmploymentHistoryViewModel()

    /**
     * A new fragment instance each call, with no arguments set.
     */
    fun provideEcpAuthFragment(): EcpAuthFragment =
        EcpAuthFragment()

    /**
     * Built by direct construction, the same way as provideEmploymentHistoryViewModel.
     */
    fun provideExperienceViewModel(): ExperienceViewModel =
        ExperienceViewModel()

    /**
     * As with the other view models, no arguments are passed, so KmesListViewModel needs a
     * no-argument constructor.
     */
    fun provideKmesListViewModel(): KmesListViewModel =
        KmesListViewModel()
}
