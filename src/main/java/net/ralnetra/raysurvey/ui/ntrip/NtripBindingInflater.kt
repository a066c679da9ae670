package net.ralnetra.raysurvey.ui.ntrip

import android.view.LayoutInflater

import kotlin.jvm.internal.FunctionReferenceImpl

import net.ralnetra.raysurvey.databinding.ActivityNtripBinding

/**
 * A function reference to ActivityNtripBinding.inflate. It can be passed wherever a
 * (LayoutInflater) -> ActivityNtripBinding is expected.
 */
internal object NtripBindingInflater :
    FunctionReferenceImpl(
        1,
        ActivityNtripBinding::class.java,
        "inflate",
        "inflate(Landroid/view/LayoutInflater;)Lnet/ralnetra/raysurvey/databinding/ActivityNtripBinding;",
        0
    ),
    Function1<@ParameterName("p0") LayoutInflater, ActivityNtripBinding> {
    override fun invoke(p0: LayoutInflater): ActivityNtripBinding =
        ActivityNtripBinding.inflate(p0)
}
