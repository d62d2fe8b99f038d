package app.claim.ui

import com.google.gson.reflect.TypeToken
import ua.gov.lanrodex.models.claim.ClaimFile

/**
 * шаблон для сериализации списка файлов заявления
 * @see ClaimFile
 */
class ClaimFileListType : TypeToken<List<ClaimFile>>() {}
