/*
 * Stores string payloads as encrypted files in one directory, one file per entry, named after the
 * entry's mSeq, and reads them back. save wraps the object in a SealedObject using a cipher from
 * createCipher and writes that through a CipherOutputStream, so the bytes are encrypted in two
 * layers. loadFrom undoes both layers with one decrypting cipher and accepts the result only if
 * the file name matches the stored mSeq and the data is non-empty. listCaches scans a directory
 * and loads only files whose timestamp prefix is more than five seconds old, and forEachCache
 * passes each loaded entry to a callback.
 */
package com.quavino.android.enhance.enhance.analysis

import android.text.TextUtils
import com.zy16163.cloudphone.common.EncodingConstants
import com.zy16163.cloudphone.core.Logger2
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.OutputStream
import java.io.Serializable
import java.util.Locale
import java.util.Random
import javax.crypto.Cipher
import javax.crypto.SealedObject
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class FileCache : Serializable {
    /**
     * A 13-digit millisecond time followed by a zero-padded random number from 000000 to 999998.
     * For example, time 1234567890123 and random 42 give "1234567890123000042", and listCaches
     * reads the first 13 characters back as the entry's age.
     */
    var mSeq : String = "${System.currentTimeMillis()}${String.format(Locale.US,"%06d", Random().nextInt(999999))}"
    /**
     * loadFrom rejects any entry whose payload is null or empty.
     */
    var mData: String? = null

    /**
     * Receives each loaded entry together with the directory path given to forEachCache, which
     * delete and save accept.
     */
    interface CacheCallback {
        fun onCache(cache: FileCache, file: String)
    }

    interface ListCallback {
        fun onListLoaded(list: List<FileCache>)
    }

    companion object {
        /**
         * Kept fixed so files written earlier still deserialize; a mismatch raises
         * InvalidClassException (an IOException), which loadFrom logs before returning false.
         */
        const val serialVersionUID = -6618479841127325712L

        @Suppress("SameParameterValue")
        fun listCaches(dirPath: String): List<FileCache> {
            // Returns an empty list when the directory is missing, is not a directory or is empty.
            val result = mutableListOf<FileCache>()
            val dir = File(dirPath)
            if (dir.exists() && dir.isDirectory) {
                val files = dir.listFiles()
                if (!files.isNullOrEmpty()) {
                    for (f in files) {
                        val valid = f.name.let {
                            // Names shorter than 13 characters are skipped but not deleted.
                            if (TextUtils.isEmpty(it) || it.length < 13) return@let false
                            try {
                                // For "1234567890123000042", ts is 1234567890123, and the file
                                // counts only once now minus ts exceeds 5000 ms.
                                val ts = it.substring(0, 13).toLong()
                                // 5秒缓存
                                (System.currentTimeMillis() - ts) > 5000
                            } catch (ex: NumberFormatException) {
                                // A name whose first 13 characters are not a number is removed
                                // from the directory.
                                f.delete()
                                false
                            }
                        }
                        if (valid) {
                            val cache = FileCache()
                            // Files that fail to decrypt or validate are left out of the result.
                            if (cache.loadFrom(f.absolutePath)) {
                                result.add(cache)
                            }
                        }
                    }
                }
            }
            return result
        }

        fun forEachCache(filePath: String, delegate: CacheCallback) {
            val list = listCaches(filePath)
            if (list.isEmpty()) return
            for (entity in list) {
                delegate.onCache(entity, filePath)
            }
        }
    }

    /**
     * Builds a new AES/CBC cipher on each call from a fixed key and IV, so any instance can
     * decrypt what another saved; returns null after logging if setup fails.
     */
    fun createCipher(isEncrypt: Boolean): Cipher? {
        val key = SecretKeySpec(
            "PLACEHOLDER_KEY_".toByteArray(EncodingConstants.DEFAULT_CHARSET),
            "AES/CBC/PKCS5Padding"
        )
        val iv = IvParameterSpec("1a8b3292l1w08fe2".toByteArray(EncodingConstants.DEFAULT_CHARSET))
        return try {
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(if (isEncrypt) Cipher.ENCRYPT_MODE else Cipher.DECRYPT_MODE, key, iv)
            cipher
        } catch (ex : Exception) {
            Logger2.log(ex)
            null
        }
    }

    /**
     * 从缓存文件加载
     * @param filePath 缓存文件绝对路径
     * @return 加载结果
     */
    fun loadFrom(filePath: String): Boolean {
        // Returns false for a missing path or a directory.
        val cache = File(filePath)
        if (!cache.exists() || !cache.isFile) {
            return false
        }
        var fis: InputStream? = null
        var bis: InputStream? = null
        var decipherStream: InputStream? = null
        var oos: ObjectInputStream? = null
        try {
            fis = FileInputStream(cache)
            bis = BufferedInputStream(fis)
            // The same decrypting cipher serves both the stream layer and the SealedObject layer.
            val decipher = createCipher(false)
            decipherStream = javax.crypto.CipherInputStream(bis, decipher)
            oos = ObjectInputStream(decipherStream)
            // The stream turns the file bytes back into a serialized SealedObject, and getObject
            // then decrypts the inner FileCache.
            val entity = (oos.readObject() as SealedObject).getObject(decipher) as FileCache
            // The match ignores case; a renamed file fails it and yields false.
            if (cache.name.equals(entity.mSeq, true)) {
                if (!entity.mData.isNullOrEmpty()) {
                    // Copies the fields into this instance, so the caller's fresh object becomes
                    // the loaded entry.
                    mSeq = entity.mSeq
                    mData = entity.mData
                    return true
                }
            }
        } catch (ex: IOException) {
            Logger2.log(ex)
        } catch (ex: ClassNotFoundException) {
            // Only a ClassNotFoundException deletes the file; other failures leave it on disk.
            cache.delete()
            Logger2.log(ex)
        } catch (ex : Exception) {
            Logger2.log(ex)
        } finally {
            // Each close has its own try, so a failing close does not skip the rest.
            fis?.run {
                try {
                    close()
                } catch (ignore: IOException) {
                }
            }
            bis?.run {
                try {
                    close()
                } catch (ignore: IOException) {
                }
            }
            oos?.run {
                try {
                    close()
                } catch (ignore: IOException) {
                }
            }
            decipherStream?.run {
                try {
                    close()
                } catch (ignore: IOException) {
                }
            }
        }
        return false
    }

    /**
     * Sets the payload and returns this for chaining, as in FileCache().fromData(x).save(dir);
     * mSeq is already set at construction.
     */
    fun fromData(data: String): FileCache {
        mData = data
        return this
    }

    fun delete(path: String) : Boolean {
        // Returns false if no regular file named mSeq exists in the directory.
        val file = File("$path${File.separator}${this.mSeq}")
        return file.exists() && file.isFile && file.delete()
    }

    /**
     * 保存文件
     * @param path 缓存文件目录
     */
    fun save(path: String) {
        // Returns silently if the directory cannot be created.
        val dir = File(path)
        if (!dir.exists() && !dir.mkdirs()) {
            return
        }
        val cache = File("$path${File.separator}${this.mSeq}")
        // A previous file with the same mSeq is replaced.
        if (cache.isFile) {
            cache.delete()
        }
        var fos: OutputStream? = null
        var bos: OutputStream? = null
        var cipherStream: OutputStream? = null
        var oos: ObjectOutputStream? = null
        try {
            fos = FileOutputStream(cache)
            bos = BufferedOutputStream(fos)
            val cipher = createCipher(true)
            // Encrypts a serialized copy of this object, which the cipher stream then encrypts
            // again.
            val sealedEntity = SealedObject(this, cipher)
            cipherStream = javax.crypto.CipherOutputStream(bos, cipher)
            oos = ObjectOutputStream(cipherStream)
            oos.writeObject(sealedEntity)
        } catch (ex: IOException) {
            Logger2.log(ex)
            // On an IOException the partly written file is removed; other exceptions leave it.
            if (cache.exists()) {
                cache.delete()
            }
        } catch (ex : Exception) {
            Logger2.log(ex)
        } finally {
            // Closing the CipherOutputStream writes the final padded block and closes the buffered
            // and file streams beneath it.
            cipherStream?.run {
                try {
                    close()
                } catch (ignore: IOException) {
                }
            }
            oos?.run {
                try {
                    close()
                } catch (ignore: IOException) {
                }
            }
            fos?.run {
                try {
                    close()
                } catch (ignore: IOException) {
                }
            }
            bos?.run {
                try {
                    close()
                } catch (ignore: IOException) {
                }
            }
        }
    }

}
