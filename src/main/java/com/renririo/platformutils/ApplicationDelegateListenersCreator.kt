package com.renririo.platformutils

class ApplicationDelegateListenersCreator : ListenersCreator<ApplicationDelegateListener>() {
    override val listenerKey: String
        get() = "com.renririo.novaplatform.ApplicationEventListener"
}
