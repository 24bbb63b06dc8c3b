// Stand-in for Google Play services' OptionalModuleApi: an API whose module may need installing.
package com.google.android.gms.common.api

interface OptionalModuleApi
