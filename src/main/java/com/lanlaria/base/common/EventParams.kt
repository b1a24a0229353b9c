/*
 * Names parameter keys, each constant holding its lowercase string in param.
 */
package com.lanlaria.base.common

enum class EventParams(val param: String){
    SMS_AUTH("sms_auth"),
    BACKUP_ENABLED("backup_enabled"),
    PUBLIC_PING("public_ping"),
    IS_ADMIN("is_admin")
}
