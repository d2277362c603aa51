package imagecallback

import android.content.Context
import android.graphics.Bitmap
import com.caltabex.aiartgenerator.model.GenerateData
import com.caltabex.aiartgenerator.ui.process.ProcessViewModel
import textcallback.GenerateFromTextCallback

/**
 * Answer of an image-to-image submit: handled as a text one, the input bitmap going along so the
 * result is saved next to its original.
 */
class GenerateFromImageCallback(
    viewModel: ProcessViewModel,
    context: Context?,
    endpoint: String,
    generateData: GenerateData,
    resultId: String,
    parentId: String,
    appCheckToken: String?,
    userTestQuery: Map<String, Any>,
    inputBitmap: Bitmap
) : GenerateFromTextCallback(
    viewModel, context, endpoint, generateData, resultId, parentId, appCheckToken, userTestQuery, inputBitmap
)
