package com.zenrolio.foundation.advertising

/** What an ad unit runs in; see ads.init.AdExecutionContextAdapter. */
interface IAdExecutionContext
