/*
 * Opens a prebuilt SQLite database shipped in the app assets. The first time, it copies the file
 * into the app's databases folder so SQLiteOpenHelper can open it from there.
 */
package com.zaltedex.rp_exam.dbhelper

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.nio.file.Files
import java.nio.file.Paths

class ExternalDbOpenHelper(private val context: Context) :
    SQLiteOpenHelper(context, dbName, null, 1) {

    var database: SQLiteDatabase? = null
    val dbName: String get() = Companion.dbName

    init {
        val app = context.applicationInfo
        DB_PATH = app.dataDir + "/databases/"
        val dbFile = "$DB_PATH$dbName"
        if (!File(dbFile).exists()) {

            // Opening and closing once makes the helper create the databases folder and an empty
            // file, which the asset copy then overwrites.
            readableDatabase
            close()
            try {
                copyDatabase()
            } catch (e: IOException) {
                throw Error("ErrorCopyingDataBase")
            }
        }

        readableDatabase
    }

    @Throws(IOException::class)
    private fun copyDatabase() {

        val dbInputStream: InputStream = context.assets.open(dbName)
        val dbFilePath = "$DB_PATH$dbName"
        val dbOutputStream = Files.newOutputStream(Paths.get(dbFilePath))

        val buffer = ByteArray(1024)
        var length: Int
        // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
        while (dbInputStream.read(buffer).also { length = it } > 0) {
            dbOutputStream.write(buffer, 0, length)
        }

        dbOutputStream.flush()
        dbOutputStream.close()
        dbInputStream.close()
    }



    /**
     * Left empty because the tables come from the copied asset file.
     */
    override fun onCreate(db: SQLiteDatabase) {}

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    @Synchronized
    override fun close() {
        // Closes the extra handle, if one was assigned, before the helper's own connection.
        database?.close()
        super.close()
    }

    companion object {
        private const val dbName = "rpexam04212024enc.sqlite"
        lateinit var DB_PATH: String
    }
}
