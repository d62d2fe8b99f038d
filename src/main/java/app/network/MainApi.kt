/*
 * Retrofit endpoints for the signed-in part of the app: profile and payment data, appeals and
 * claims, reference dictionaries, reception booking and file downloads. Every method wraps its
 * result in a Retrofit Response, so a non-2xx status arrives as a value rather than an error.
 * Callers must check isSuccessful before they use the body.
 */
package app.network

import app.vpp.response.GetVppResponse
import io.reactivex.Observable
import io.reactivex.Single
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import ua.gov.lanrodex.models.appeals.AppealsResponse
import ua.gov.lanrodex.models.talsator.TalsaTorResponse
import ua.gov.lanrodex.models.badge.BadgeResponse
import ua.gov.lanrodex.models.claim.BankBranch
import ua.gov.lanrodex.models.claim.EditedClaim
import ua.gov.lanrodex.models.claim.PersDataResponse
import ua.gov.lanrodex.models.claim.Reference
import ua.gov.lanrodex.models.claim.SignedClaim
import ua.gov.lanrodex.models.claim.pelvelio.PelveLioQuery
import ua.gov.lanrodex.models.disabilitylist.DisabilityListResponse
import ua.gov.lanrodex.models.employmenthistory.EmploymentHistoryResponse
import ua.gov.lanrodex.models.experience.ExperienceResponse
import ua.gov.lanrodex.models.feedback.FeedbackBody
import ua.gov.lanrodex.models.kmes.KmesListResponse
import ua.gov.lanrodex.models.kmes.KmesRequestBody
import ua.gov.lanrodex.models.messageinfo.MessageInformingQuery
import ua.gov.lanrodex.models.messageinfo.MessageInformingResponse
import ua.gov.lanrodex.models.messages.MessageResponse
import ua.gov.lanrodex.models.quavinix.QuaviNixResponse
import ua.gov.lanrodex.models.pensinfo.PensInfoResponse
import ua.gov.lanrodex.models.profile.ProfileResponse
import ua.gov.lanrodex.models.reception.ReceptionResponse
import ua.gov.lanrodex.models.reception.appointment.OpfuItem
import ua.gov.lanrodex.models.reception.appointment.schedule.ScheduleItem
import ua.gov.lanrodex.models.reception.appointment.schedule.ScheduleResponse
import ua.gov.lanrodex.models.salary.SalaryResponse
import ua.gov.lanrodex.models.norvatro.NorvaTroResponse

/**
 * Main service calls. Results come wrapped in Single, or in Observable for streamed file downloads.
 */
interface MainApi {

    /**
     * Takes no parameters. The body is parsed into GetVppResponse.
     */
    @GET("DataForVpp")
    fun getVppData(): Single<Response<GetVppResponse>>

    /**
     * opfuId goes into the path, and the result is still a list of OpfuItem.
     */
    @GET("Opfu/{opfuId}")
    fun getOpfu(@Path(value = "opfuId") opfuId: Int): Single<Response<List<OpfuItem>>>

    /**
     * Same item type as getOpfu, but with no id.
     */
    @GET("Opfu")
    fun getOpfuList(): Single<Response<List<OpfuItem>>>

    /**
     * Same endpoint and shape as getDocument in AuthApi. The streamed body must be read and closed
     * by the caller.
     */
    @POST("ConfirmDoc/GetDoc")
    @Streaming
    fun getDoc(@Body body: HashMap<String, String>): Observable<Response<ResponseBody>>

    /**
     * The id string is put into the path as given, and the file is streamed.
     */
    @GET("AppealAttach/{id}")
    @Streaming
    fun attachAppealFile(@Path(value = "id") id: String): Observable<Response<ResponseBody>>

    /**
     * kmesRequestId goes into the path and eaId into the query. For example, 5 and "x" give
     * CmesAttach/5?eaId=x.
     */
    @GET("CmesAttach/{kmesRequestId}")
    @Streaming
    fun attachCmesFile(@Path(value = "kmesRequestId") kmesRequestId: Int, @Query("eaId") eaId: String): Observable<Response<ResponseBody>>

    /**
     * Both values go into the query string, giving PensFileAttach?id=...&eaId=....
     */
    @GET("PensFileAttach")
    @Streaming
    fun attachPensFile(@Query("id") id: String, @Query("eaId") eaId: String): Observable<Response<ResponseBody>>

    @GET("Profile")
    fun getProfile(): Single<Response<ProfileResponse>>

    @GET("DataForTalsaTor")
    fun getTalsaTor(): Single<Response<TalsaTorResponse>>

    /**
     * The Boolean is sent as refresh=true or refresh=false.
     */
    @GET("Appeals")
    fun getAppeals(@Query("refresh") refresh: Boolean): Single<Response<AppealsResponse>>

    @GET("Payment2")
    fun getSalary(): Single<Response<SalaryResponse>>

    @GET("PersDataForAppeal")
    fun getPersonalData(): Single<Response<PersDataResponse>>

    /**
     * The body is a RequestBody, so it is sent by whatever converter handles that type.
     */
    @POST("Papper")
    fun sendPapper(@Body body: RequestBody): Single<Response<Void>>

    /**
     * An edited claim goes to SignedAppealChange and a new one to SignedAppeal. Only the status
     * comes back for either.
     */
    @POST("SignedAppealChange")
    fun sendEditedClaim(@Body data: EditedClaim): Single<Response<Void>>

    @POST("SignedAppeal")
    fun sendSignedClaim(@Body data: SignedClaim): Single<Response<Void>>

    /**
     * The PelveLioQuery body is serialized by the converter, and only the status is returned.
     */
    @POST("PensAppealClear")
    fun clearPensAppeal(@Body body: PelveLioQuery): Single<Response<Void>>

    @POST("QualityControl")
    fun sendQualityControl(@Body body: FeedbackBody): Single<Response<Void>>

    @GET("WorkIncapacityPersonList")
    fun getDisabilityList(): Single<Response<DisabilityListResponse>>

    /**
     * getBadge and submitBadge share the R4V path. GET reads with a refresh flag, and POST sends a
     * string map.
     */
    @GET("R4V")
    fun getBadge(@Query("refresh") refresh: Boolean): Single<Response<BadgeResponse>>

    @POST("R4V")
    fun submitBadge(@Body body: HashMap<String, String>): Single<Response<Void>>

    @GET("Msg")
    fun getMessages(@Query("refresh") refresh: Boolean): Single<Response<MessageResponse>>

    @GET("LaborList")
    fun getLaborList(): Single<Response<EmploymentHistoryResponse>>

    @GET("PensFile")
    fun getPensFile(): Single<Response<PensInfoResponse>>

    @GET("EdXml")
    fun getQuaviNix(): Single<Response<QuaviNixResponse>>

    /**
     * The dic parameter is fixed in the path string, and Retrofit adds code after it. For example,
     * code "1" gives UtilApi/GetDicItemsByCode?dic=PENSTP_CODE&code=1.
     */
    @GET("UtilApi/GetDicItemsByCode?dic=PENSTP_CODE")
    fun getPensTypes(@Query("code") code: String): Single<Response<List<Reference>>>

    @GET("PayVpList")
    fun getNorvaTro(): Single<Response<NorvaTroResponse>>

    /**
     * regionId is put into the path, and the result is parsed as a list of BankBranch.
     */
    @GET("MilBankFilia/{regionId}")
    fun getBankBranches(@Path(value = "regionId") regionId: String): Single<Response<List<BankBranch>>>

    @GET("Expiriense")
    fun getExperience(): Single<Response<ExperienceResponse>>

    /**
     * The generic dictionary lookup. It returns the same Reference list type as getCities,
     * getDistricts and getPensTypes.
     */
    @GET("UtilApi/Dic/{referenceName}")
    fun getDictionary(@Path(value = "referenceName") referenceName: String): Single<Response<List<Reference>>>

    @GET("Koatuu/Cyties/{id}")
    fun getCities(@Path("id") id: String): Single<Response<List<Reference>>>

    @GET("Koatuu/Districts/{id}")
    fun getDistricts(@Path("id") id: String): Single<Response<List<Reference>>>

    @GET("UserReception")
    fun getUserReception(): Single<Response<ReceptionResponse>>

    /**
     * Retrofit leaves out null query values. Passing only month and year sends just Month and
     * Year.
     */
    @GET("FreeReception")
    fun getFreeReception(
        @Query("EqtId") eqtId: Int?, @Query("OrgId") orgId: Int?, @Query("ThemaId") themaId: Int?,
        @Query("Month") month: Int?, @Query("Year") year: Int?
    ): Single<Response<List<ScheduleResponse>>>

    @GET("scstaff/{scId}")
    fun getScStaff(@Path(value = "scId") scId: String): Single<Response<List<Reference>>>

    /**
     * The Int is bound to {opfuId}, even though the Kotlin parameter is named scId.
     */
    @GET("opfustaff/{opfuId}")
    fun getOpfuStaff(@Path(value = "opfuId") scId: Int): Single<Response<List<Reference>>>

    /**
     * bookFreeReception and confirmFreeReception both POST a string map to FreeReception. Only
     * their names differ.
     */
    @POST("FreeReception")
    fun bookFreeReception(@Body body: HashMap<String, String>): Single<Response<Void>>

    /**
     * The ScheduleItem is sent as the JSON body, and no body is parsed back.
     */
    @POST("EqRegister")
    fun registerEq(@Body data: ScheduleItem): Single<Response<Void>>

    @POST("PkiSetupProfile")
    fun setupPkiProfile(@Body data: MessageInformingQuery): Single<Response<Void>>

    @POST("CmesRegister")
    fun registerCmes(@Body data: KmesRequestBody): Single<Response<Void>>

    /**
     * Sends a string map to EqWithdraw and returns only the status.
     */
    @POST("EqWithdraw")
    fun withdrawEq(@Body body: HashMap<String, String>): Single<Response<Void>>

    @GET("CmesReqList")
    fun getCmesList(): Single<Response<KmesListResponse>>

    /**
     * Same path as sendSms in AuthApi.
     */
    @POST("ConfirmDoc/SendSms")
    fun sendSmsCode(@Body body: HashMap<String, String>): Single<Response<Void>>

    @POST("FreeReception")
    fun confirmFreeReception(@Body body: HashMap<String, String>): Single<Response<Void>>

    @GET("MsgInforming")
    fun getMessageInforming(): Single<Response<MessageInformingResponse>>

}
