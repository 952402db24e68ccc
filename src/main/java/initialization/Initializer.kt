package initialization

typealias Initializer = ads.init.AdProviderInitializer
