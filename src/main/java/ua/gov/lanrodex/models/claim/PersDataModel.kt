package ua.gov.lanrodex.models.claim

import com.google.gson.annotations.SerializedName

data class PersDataModel(

	//0 ID	Ідентифікор
	@SerializedName("VSTPI_ID")
	var vstpi_id: Int? = null,


	//1 VST	Заява
	@SerializedName("VSTPI_VST")
	var vstpi_vst: Int? = null,


	//2 PERSON_IP	Заявник на призначення
	@SerializedName("VSTPI_PERSON_IP")
	var vstpi_person_ip: Int? = null,


	//3 LN_NAME	Прізвище
	@SerializedName("VSTPI_LN_NAME")
	var vstpi_ln_name: String? = null,


	//4 FN_NAME	Ім’я
	@SerializedName("VSTPI_FN_NAME")
	var vstpi_fn_name: String? = null,


	//5 SN_NAME	По-батькові
	@SerializedName("VSTPI_SN_NAME")
	var vstpi_sn_name: String? = null,


	//6 NT_ID	Віідношення до захисника
	@SerializedName("VSTPI_NT_ID")
	var vstpi_nt_id: Int? = null,


	//7 NT_NAME	Віідношення до захисника
	@SerializedName("VSTPI_NT_NAME")
	var vstpi_nt_name: String? = null,


	//8 SEX_ID	Стать отримувача
	@SerializedName("VSTPI_SEX_ID")
	var vstpi_sex_id: Int? = null,


	//9 SEX_NAME	Стать отримувача
	@SerializedName("VSTPI_SEX_NAME")
	var vstpi_sex_name: String? = null,


	//10 BIRTH_DT	Дата народження
	@SerializedName("VSTPI_BIRTH_DT")
	var vstpi_birth_dt: String? = null,


	//11 DC_TYPE		Тип документу
	@SerializedName("VSTPI_DC_TYPE")
	var vstpi_dc_type: Int? = null,


	//12 DC_SERIAL	Серія документу
	@SerializedName("VSTPI_DC_SERIAL")
	var vstpi_dc_serial: String? = null,


	//13 DC_NUMBER	Номер документу
	@SerializedName("VSTPI_DC_NUMBER")
	var vstpi_dc_number: String? = null,


	//14 DC_ISSUED_DT	Дата видачі
	@SerializedName("VSTPI_DC_ISSUED_DT")
	var vstpi_dc_issued_dt: String? = null,


	//15 DC_ISSUED_WHO	Ким виданий
	@SerializedName("VSTPI_DC_ISSUED_WHO")
	var vstpi_dc_issued_who: String? = null,


	//16 NUMIDENT		РНОКПП
	@SerializedName("VSTPI_NUMIDENT")
	var vstpi_numident: String? = null,


	//17 IP_UNIQUE	УНІ
	@SerializedName("VSTPI_IP_UNIQUE")
	var vstpi_ip_unique: String? = null,


	//18 CD_PHONE_MOB	Мобільний телефон
	@SerializedName("VSTPI_CD_PHONE_MOB")
	var vstpi_cd_phone_mob: String? = null,


	//19 CD_PHONE_NUM	Додатковий номер телефону
	@SerializedName("VSTPI_CD_PHONE_NUM")
	var vstpi_cd_phone_num: String? = null,


	//20 ADB_KT		Код КТ місця народження
	@SerializedName("VSTPI_ADB_KT")
	var vstpi_adb_kt: Int? = null,


	//21 ADB_POSTCODE		Індекс місця народження
	@SerializedName("VSTPI_ADB_POSTCODE")
	var vstpi_adb_postcode: String? = null,


	//22 ADB_CN		Код країни місця народження
	@SerializedName("VSTPI_ADB_CN")
	var vstpi_adb_cn: Int? = null,


	//23 ADB_COUNTRY		Країна місця народження
	@SerializedName("VSTPI_ADB_COUNTRY")
	var vstpi_adb_country: String? = null,


	//24 ADB_RG		Рівень області місця народження
	@SerializedName("VSTPI_ADB_RG")
	var vstpi_adb_rg: Int? = null,


	//25 ADB_REGION		Область місця народження
	@SerializedName("VSTPI_ADB_REGION")
	var vstpi_adb_region: String? = null,


	//26 ADB_DS		Рівень району місця народження
	@SerializedName("VSTPI_ADB_DS")
	var vstpi_adb_ds: Int? = null,


	//27 ADB_DISTRICT		Район місця народження
	@SerializedName("VSTPI_ADB_DISTRICT")
	var vstpi_adb_district: String? = null,


	//28 ADB_CT		Рівень населеного пункту місця народження
	@SerializedName("VSTPI_ADB_CT")
	var vstpi_adb_ct: Int? = null,


	//29 ADB_CITY		Населений пункт місця народження
	@SerializedName("VSTPI_ADB_CITY")
	var vstpi_adb_city: String? = null,


	//30 ADB_STREET		Вулиця місця народження
	@SerializedName("VSTPI_ADB_STREET")
	var vstpi_adb_street: String? = null,


	//31 ADB_BUILDING		Будинок місця народження
	@SerializedName("VSTPI_ADB_BUILDING")
	var vstpi_adb_building: String? = null,


	//32 ADB_BLOCK		Корпус місця народження
	@SerializedName("VSTPI_ADB_BLOCK")
	var vstpi_adb_block: String? = null,


	//33 ADB_APARTMENT		Квартира місця народження
	@SerializedName("VSTPI_ADB_APARTMENT")
	var vstpi_adb_apartment: String? = null,


	//34 ADH_KT		Код КТ адреси проживання
	@SerializedName("VSTPI_ADH_KT")
	var vstpi_adh_kt: Int? = null,


	//35 ADH_POSTCODE		Індекс адреси проживання
	@SerializedName("VSTPI_ADH_POSTCODE")
	var vstpi_adh_postcode: String? = null,


	//36 ADH_CN		Код країни адреси проживання
	@SerializedName("VSTPI_ADH_CN")
	var vstpi_adh_cn: Int? = null,


	//37 ADH_COUNTRY		Країна адреси проживання
	@SerializedName("VSTPI_ADH_COUNTRY")
	var vstpi_adh_country: String? = null,


	//38 ADH_RG		Код області адреси проживання
	@SerializedName("VSTPI_ADH_RG")
	var vstpi_adh_rg: Int? = null,


	//39 ADH_REGION		Область адреси проживання
	@SerializedName("VSTPI_ADH_REGION")
	var vstpi_adh_region: String? = null,


	//40 ADH_KT_RG		КТ області адреси проживання
	@SerializedName("VSTPI_ADH_KT_RG")
	var vstpi_adh_kt_rg: String? = null,


	//41 ADH_DS		Код району адреси проживання
	@SerializedName("VSTPI_ADH_DS")
	var vstpi_adh_ds: Int? = null,


	//42 ADH_DISTRICT		Район адреси проживання
	@SerializedName("VSTPI_ADH_DISTRICT")
	var vstpi_adh_district: String? = null,


	//43 ADH_KT_DS		КТ району адреси проживання
	@SerializedName("VSTPI_ADH_KT_DS")
	var vstpi_adh_kt_ds: String? = null,


	//44 ADH_CT		Код населеного пункту проживання
	@SerializedName("VSTPI_ADH_CT")
	var vstpi_adh_ct: Int? = null,


	//45 ADH_CITY		Населений пункт адреси проживання
	@SerializedName("VSTPI_ADH_CITY")
	var vstpi_adh_city: String? = null,


	//46 ADH_KT_CT		КТ населеного пункту проживання
	@SerializedName("VSTPI_ADH_KT_CT")
	var vstpi_adh_kt_ct: String? = null,


	//47 ADH_STREET		Вулиця адреси проживання
	@SerializedName("VSTPI_ADH_STREET")
	var vstpi_adh_street: String? = null,


	//48 ADH_BUILDING		Будинок адреси проживання
	@SerializedName("VSTPI_ADH_BUILDING")
	var vstpi_adh_building: String? = null,


	//49 ADH_BLOCK		Корпус адреси проживання
	@SerializedName("VSTPI_ADH_BLOCK")
	var vstpi_adh_block: String? = null,


	//50 ADH_APARTMENT		Квартира адреси проживання
	@SerializedName("VSTPI_ADH_APARTMENT")
	var vstpi_adh_apartment: String? = null,


	//51 ADR_KT		Код КТ адреси реєстрації
	@SerializedName("VSTPI_ADR_KT")
	var vstpi_adr_kt: Int? = null,


	//52 ADR_POSTCODE		Індекс адреси реєстрації
	@SerializedName("VSTPI_ADR_POSTCODE")
	var vstpi_adr_postcode: String? = null,


	//53 ADR_CN		Код країни адреси реєстрації
	@SerializedName("VSTPI_ADR_CN")
	var vstpi_adr_cn: Int? = null,


	//54 ADR_COUNTRY		Країна адреси реєстрації
	@SerializedName("VSTPI_ADR_COUNTRY")
	var vstpi_adr_country: String? = null,


	//55 ADR_RG		Код області адреси реєстрації
	@SerializedName("VSTPI_ADR_RG")
	var vstpi_adr_rg: Int? = null,


	//56 ADR_REGION		Область адреси реєстрації
	@SerializedName("VSTPI_ADR_REGION")
	var vstpi_adr_region: String? = null,


	//57 ADR_KT_RG		КТ області адреси реєстрації
	@SerializedName("VSTPI_ADR_KT_RG")
	var vstpi_adr_kt_rg: String? = null,


	//58 ADR_DS		Код району адреси реєстрації
	@SerializedName("VSTPI_ADR_DS")
	var vstpi_adr_ds: Int? = null,


	//59 ADR_DISTRICT		Район адреси реєстрації
	@SerializedName("VSTPI_ADR_DISTRICT")
	var vstpi_adr_district: String? = null,


	//60 ADR_KT_DS		КТ району адреси реєстрації
	@SerializedName("VSTPI_ADR_KT_DS")
	var vstpi_adr_kt_ds: String? = null,


	//61 ADR_CT		Код населеного пункту реєстрації
	@SerializedName("VSTPI_ADR_CT")
	var vstpi_adr_ct: Int? = null,


	//62 ADR_CITY		Населений пункт адреси реєстрації
	@SerializedName("VSTPI_ADR_CITY")
	var vstpi_adr_city: String? = null,


	//63 ADR_KT_CT		КТ населеного пункту реєстрації
	@SerializedName("VSTPI_ADR_KT_CT")
	var vstpi_adr_kt_ct: String? = null,


	//64 ADR_STREET		Вулиця реєстрації
	@SerializedName("VSTPI_ADR_STREET")
	var vstpi_adr_street: String? = null,


	//65 ADR_BUILDING		Будинок адреси реєстрації
	@SerializedName("VSTPI_ADR_BUILDING")
	var vstpi_adr_building: String? = null,


	//66 ADR_BLOCK		Корпус адреси реєстрації
	@SerializedName("VSTPI_ADR_BLOCK")
	var vstpi_adr_block: String? = null,


	//67 ADR_APARTMENT		Квартира адреси реєстрації
	@SerializedName("VSTPI_ADR_APARTMENT")
	var vstpi_adr_apartment: String? = null,

	@SerializedName("opfu")
	var opfuId: Int? = null,

	@SerializedName("opfu_branch")
	var opfuBranchId: Int? = null
) {

	// This replaces the toString that the data class would generate, but equals, hashCode, copy
	// and componentN are still generated from all constructor parameters. A field added to the
	// constructor therefore takes part in equality at once, yet it only shows up in this string if
	// an append line is also added here.
	override fun toString(): kotlin.String {
		// One StringBuilder is used for the whole output, which has about seventy appended pairs,
		// so no intermediate strings are built per field.
		val sb = StringBuilder("PersDataModel(")
		// Each label is the Kotlin property name, not the JSON key from @SerializedName. For
		// example, vstpi_id = 5 appears as "vstpi_id=5", not "VSTPI_ID=5". A null field is
		// appended as the text "null", so "vstpi_id=null" means the value was absent, not empty.
		sb.append("vstpi_id=").append(vstpi_id)
		sb.append(", vstpi_vst=").append(vstpi_vst)
		sb.append(", vstpi_person_ip=").append(vstpi_person_ip)
		sb.append(", vstpi_ln_name=").append(vstpi_ln_name)
		sb.append(", vstpi_fn_name=").append(vstpi_fn_name)
		sb.append(", vstpi_sn_name=").append(vstpi_sn_name)
		sb.append(", vstpi_nt_id=").append(vstpi_nt_id)
		sb.append(", vstpi_nt_name=").append(vstpi_nt_name)
		sb.append(", vstpi_sex_id=").append(vstpi_sex_id)
		sb.append(", vstpi_sex_name=").append(vstpi_sex_name)
		sb.append(", vstpi_birth_dt=").append(vstpi_birth_dt)
		sb.append(", vstpi_dc_type=").append(vstpi_dc_type)
		sb.append(", vstpi_dc_serial=").append(vstpi_dc_serial)
		sb.append(", vstpi_dc_number=").append(vstpi_dc_number)
		sb.append(", vstpi_dc_issued_dt=").append(vstpi_dc_issued_dt)
		sb.append(", vstpi_dc_issued_who=").append(vstpi_dc_issued_who)
		sb.append(", vstpi_numident=").append(vstpi_numident)
		sb.append(", vstpi_ip_unique=").append(vstpi_ip_unique)
		sb.append(", vstpi_cd_phone_mob=").append(vstpi_cd_phone_mob)
		sb.append(", vstpi_cd_phone_num=").append(vstpi_cd_phone_num)

		// The birth-place block follows the constructor order: KT, postcode, country, region,
		// district, city, then street to apartment. It has no KT_RG, KT_DS or KT_CT entries
		// because the class declares none for ADB.
		sb.append(", vstpi_adb_kt=").append(vstpi_adb_kt)
		sb.append(", vstpi_adb_postcode=").append(vstpi_adb_postcode)
		sb.append(", vstpi_adb_cn=").append(vstpi_adb_cn)
		sb.append(", vstpi_adb_country=").append(vstpi_adb_country)
		sb.append(", vstpi_adb_rg=").append(vstpi_adb_rg)
		sb.append(", vstpi_adb_region=").append(vstpi_adb_region)
		sb.append(", vstpi_adb_ds=").append(vstpi_adb_ds)
		sb.append(", vstpi_adb_district=").append(vstpi_adb_district)
		sb.append(", vstpi_adb_ct=").append(vstpi_adb_ct)
		sb.append(", vstpi_adb_city=").append(vstpi_adb_city)
		sb.append(", vstpi_adb_street=").append(vstpi_adb_street)
		sb.append(", vstpi_adb_building=").append(vstpi_adb_building)
		sb.append(", vstpi_adb_block=").append(vstpi_adb_block)
		sb.append(", vstpi_adb_apartment=").append(vstpi_adb_apartment)

		// The residence block adds the three string KT fields, each placed right after its level.
		// For example, KT_RG follows REGION, so its region part reads "vstpi_adh_region=...,
		// vstpi_adh_kt_rg=...".
		sb.append(", vstpi_adh_kt=").append(vstpi_adh_kt)
		sb.append(", vstpi_adh_postcode=").append(vstpi_adh_postcode)
		sb.append(", vstpi_adh_cn=").append(vstpi_adh_cn)
		sb.append(", vstpi_adh_country=").append(vstpi_adh_country)
		sb.append(", vstpi_adh_rg=").append(vstpi_adh_rg)
		sb.append(", vstpi_adh_region=").append(vstpi_adh_region)
		sb.append(", vstpi_adh_kt_rg=").append(vstpi_adh_kt_rg)
		sb.append(", vstpi_adh_ds=").append(vstpi_adh_ds)
		sb.append(", vstpi_adh_district=").append(vstpi_adh_district)
		sb.append(", vstpi_adh_kt_ds=").append(vstpi_adh_kt_ds)
		sb.append(", vstpi_adh_ct=").append(vstpi_adh_ct)
		sb.append(", vstpi_adh_city=").append(vstpi_adh_city)
		sb.append(", vstpi_adh_kt_ct=").append(vstpi_adh_kt_ct)
		sb.append(", vstpi_adh_street=").append(vstpi_adh_street)
		sb.append(", vstpi_adh_building=").append(vstpi_adh_building)
		sb.append(", vstpi_adh_block=").append(vstpi_adh_block)
		sb.append(", vstpi_adh_apartment=").append(vstpi_adh_apartment)

		// The registration block mirrors the residence block field for field. A change to one
		// block usually needs the same change in the other, both here and in the constructor.
		sb.append(", vstpi_adr_kt=").append(vstpi_adr_kt)
		sb.append(", vstpi_adr_postcode=").append(vstpi_adr_postcode)
		sb.append(", vstpi_adr_cn=").append(vstpi_adr_cn)
		sb.append(", vstpi_adr_country=").append(vstpi_adr_country)
		sb.append(", vstpi_adr_rg=").append(vstpi_adr_rg)
		sb.append(", vstpi_adr_region=").append(vstpi_adr_region)
		sb.append(", vstpi_adr_kt_rg=").append(vstpi_adr_kt_rg)
		sb.append(", vstpi_adr_ds=").append(vstpi_adr_ds)
		sb.append(", vstpi_adr_district=").append(vstpi_adr_district)
		sb.append(", vstpi_adr_kt_ds=").append(vstpi_adr_kt_ds)
		sb.append(", vstpi_adr_ct=").append(vstpi_adr_ct)
		sb.append(", vstpi_adr_city=").append(vstpi_adr_city)
		sb.append(", vstpi_adr_kt_ct=").append(vstpi_adr_kt_ct)
		sb.append(", vstpi_adr_street=").append(vstpi_adr_street)
		sb.append(", vstpi_adr_building=").append(vstpi_adr_building)
		sb.append(", vstpi_adr_block=").append(vstpi_adr_block)
		sb.append(", vstpi_adr_apartment=").append(vstpi_adr_apartment)
		// The two office fields come last, in declaration order, and use their Kotlin names rather
		// than "opfu" and "opfu_branch".
		sb.append(", opfuId=").append(opfuId)
		sb.append(", opfuBranchId=").append(opfuBranchId)
		// The closing parenthesis matches the "PersDataModel(" prefix. With every field null, the
		// result is "PersDataModel(vstpi_id=null, ..., opfuBranchId=null)".
		sb.append(")")
		return sb.toString()
	}
}
