/*
 * Supplies the public external-storage folder DomainLeader/apk, where downloaded APK files are
 * stored.
 */
package com.valvaren.leader.fragment

import android.os.Environment

import java.io.File

internal object ApkDirectorySupplier : () -> File {
    override fun invoke(): File {
        return Environment.getExternalStoragePublicDirectory("DomainLeader/apk")
    }
}
