// Stand-in for Huawei HMS push: not the real SDK; a push message with its string data.
package com.huawei.hms.push

class RemoteMessage(val to: String?, val messageId: String?, val ttl: Int, val dataOfMap: Map<String, String>) {
    class Builder(private val to: String) {
        private var messageId: String? = null
        private var ttl = 0
        private val data = LinkedHashMap<String, String>()

        fun setMessageId(messageId: String?) = apply { this.messageId = messageId }

        fun setTtl(ttl: Int) = apply { this.ttl = ttl }

        fun addData(key: String, value: String) = apply { data[key] = value }

        fun build() = RemoteMessage(to, messageId, ttl, data.toMap())
    }
}
