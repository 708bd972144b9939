/*
 * Handles the OkHttp answer for one SBG's PDF. A successful body is copied to SBG_<noSbg>.pdf in
 * the app's external Downloads folder, wrapped in a FileProvider URI and opened with an
 * ACTION_VIEW intent. A network failure, an unsuccessful status, a null body or a write error each
 * ends in the msg_sbg_gagal toast instead.
 */
package com.example.GaberApp.adapters

import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.core.content.FileProvider
import com.example.GaberApp.R
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/** Saves the SBG's PDF in the app's download folder and opens it in a viewer. */
class DownloadSbgPdfCallback(
    private val context: Context,
    private val noSbg: String
) : Callback {

    // OkHttp calls back on its own thread; the Toast and the viewer need the main one.
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onFailure(call: Call, e: IOException) {
        showGagal()
    }

    override fun onResponse(call: Call, response: Response) {
        // use closes the response, and with it the body stream, on every path out of this block.
        response.use {
            val body = response.body()
            if (!response.isSuccessful || body == null) {
                showGagal()
                return
            }
            try {
                val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                // The file is created only after the status check, so a 404 leaves nothing behind;
                // a second download of the same SBG overwrites it.
                val file = File(dir, "SBG_$noSbg.pdf")
                file.outputStream().use { body.byteStream().copyTo(it) }
                val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
                // The read-URI flag lets the viewer open the file through this URI.
                val intent = Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, "application/pdf")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                mainHandler.post { context.startActivity(intent) }
            } catch (e: IOException) {
                showGagal()
            }
        }
    }

    private fun showGagal() {
        mainHandler.post { Toast.makeText(context, R.string.msg_sbg_gagal, Toast.LENGTH_SHORT).show() }
    }
}
