// Stand-in for the SDK core: keeps the app context for the kit, starts Koin once with the
// sign-in stand-in as LoginService, and runs each ModuleInitializer that ServiceLoader finds.
package com.taptap.sdk.core

import android.content.Context
import com.taptap.sdk.initializer.api.ModuleInitializer
import com.taptap.sdk.kit.internal.utils.KVUtil
import com.taptap.sdk.login.LocalLoginService
import com.taptap.sdk.login.api.LoginService
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.dsl.module
import java.util.ServiceLoader

object TapTapSdk {
    @JvmStatic
    fun init(context: Context, options: TapTapSdkOptions) {
        KVUtil.init(context)
        if (GlobalContext.getOrNull() == null) {
            startKoin { modules(module { single<LoginService> { LocalLoginService() } }) }
        }
        ServiceLoader.load(ModuleInitializer::class.java, ModuleInitializer::class.java.classLoader)
            .forEach { it.initialize(context.applicationContext, options) }
    }
}
