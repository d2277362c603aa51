package app.util2

import com.caltabex.aiartgenerator.model.DiscoverData
import com.google.gson.reflect.TypeToken

/** Gson type of the bundled Discover list (discover_data.json): a list of DiscoverData. */
class DiscoverDataTypeToken : TypeToken<List<DiscoverData>>()
