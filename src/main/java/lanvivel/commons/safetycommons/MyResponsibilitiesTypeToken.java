/*
 * Captures the generic type ApiResponse2 of MyResponsibilitiesModel so that Gson can deserialize
 * that wrapped reply at runtime.
 */
package lanvivel.commons.safetycommons;

import lanvivel.commons.model.server.MyResponsibilitiesModel;

import com.google.gson.reflect.TypeToken;

import unnamed.ApiResponse2;

class MyResponsibilitiesTypeToken extends TypeToken<ApiResponse2<MyResponsibilitiesModel>> {
    SelectedGuardianShowFragment fragment;

}
