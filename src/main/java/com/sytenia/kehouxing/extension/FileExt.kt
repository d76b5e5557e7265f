/*
 * Directory and file helpers. forceMkdir throws IOException when no directory can exist at the
 * path, while rxDeleteFile also emits true for a missing file.
 */
package com.sytenia.kehouxing.extension

import java.io.File
import java.io.IOException
import io.reactivex.Observable

/** 创建目录（含父目录），失败时抛出 IOException */
fun File.forceMkdir() {
    if (exists()) {
        if (!isDirectory) throw IOException("$this 已存在且不是目录")
    } else if (!mkdirs() && !isDirectory) {
        throw IOException("无法创建目录 $this")
    }
}

/** 目录不存在时创建 */
fun ifNotExistCreateDir(path: String) {
    val dir = File(path)
    if (!dir.exists()) dir.mkdirs()
}

/** io线程删除文件，主线程接收结果；删除失败时发出错误 */
fun File.rxDeleteFile(): Observable<Boolean> = Observable.fromCallable {
    if (exists() && !delete()) throw IOException("无法删除 $this")
    true
}.compose(ioToMain())

/** 删除文件，完成后在主线程回调 */
fun rxDeleteFile(file: File, onDone: () -> Unit) {
    file.rxDeleteFile().register { onDone() }
}
