package app.claim.ui

import com.google.gson.reflect.TypeToken
import ua.gov.lanrodex.models.appealsimple.SimpleAppealFile

/**
 * шаблон для сериализации списка файлов обращения
 * @see SimpleAppealFile
 */
class SimpleAppealFileListType : TypeToken<List<SimpleAppealFile>>() {}
