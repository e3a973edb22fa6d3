/*
 * Holds an update-check result; versionCode starts at 0 and is_required at false.
 */
package com.galtatra.puhuiyouping.module.base.bean

class Version {
    var versionCode = 0
    var version: String? = null
    var status: Int? = null
    var is_required = false
    var note: String? = null
    var url: String? = null
}
