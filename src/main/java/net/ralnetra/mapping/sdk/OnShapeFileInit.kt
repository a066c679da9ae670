package net.ralnetra.mapping.sdk

/**
 * This interface is used to inform when an operation for a shape file has completed.
 */
interface OnShapeFileInit {
    fun onStart(
        numberOfFeatures: Long,
        shapeName: String
    )

    /**
     * Completion reports only a success flag; no error details are passed.
     */
    fun onFinished(isSuccess: Boolean)

    fun onInvalidFeatureReceived()

    fun onFeatureInitialized()
}
