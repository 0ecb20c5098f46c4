/*
 * Share categories, each mapped to the MIME type sent with it.
 */
package com.brilatia.arya.utils.bean

enum class ShareType(val mimeType: String) {
  All("*/*"),
  Image("image/*"),
  Text("text/plain"),
  Email("message/rfc822")
}
