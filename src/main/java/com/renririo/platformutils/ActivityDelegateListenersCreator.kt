package com.renririo.platformutils

class ActivityDelegateListenersCreator : ListenersCreator<ActivityDelegateListener>() {
    override val listenerKey: String
        get() = "com.renririo.novaplatform.MainActivityEventListener"
}
