/*
 * Builds unique image file paths inside a SimpleAppeal folder under the app's private files
 * directory, creating the folder when needed. It extends the presenter base, so callbacks can
 * reach its view through it.
 */
package app.appeal.files

import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import ua.gov.lanrodex.App
import java.io.File

class AppealFileStorage: Presenter<ViewContract>() {

    fun createFile(fileName: String): File {
        val path = getFilePath()

        // If report.jpg exists, report(1).jpg, report(2).jpg and so on are tried until a name is
        // free; the file itself is not created here.
        var file = File(path, "$fileName.jpg")

        if (file.exists()) {
            var iterator = 1

            do {
                file = File(path, "$fileName($iterator).jpg")
                iterator++
            } while (file.exists())
        }

        return file
    }

    /**
     * Get file path
     *
     * @return file path for images
     */
    fun getFilePath(): String {
        val path = "${App.getContext().filesDir}${File.separator}SimpleAppeal"
        val dir = File(path)

        if (!dir.exists()) {
            dir.mkdir()
        }

        return path
    }

    override fun attach() {

    }
}
