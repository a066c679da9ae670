/*
 * Holds one decoded device status: the antenna model, float readings, identity strings and two
 * free-space values in MB, which MsgDevStat sets to -100 when the reply lacks them.
 */
package ralnetra.com.irobluetoothconnector.messages.devstat

data class IroDeviceStatus(var antType: AntennaTypes,
                      var current: Float,
                      var temperature: Float,
                      var volt: Float,
                      var battery: Float,
                      var L1: Float,
                      var L2: Float,
                      var L5: Float,
                      var serial: String,
                      var partNumber: String,
                      var productionDate: String,
                      var freeSpaceMB:Long,
                      var freeSpaceSDCardMB:Long)
