package subscribeclick

/** The subscribe popup's buttons 0 close, 1 subscribe, 2 "watch an ad" act as the save popup's. */
typealias PopupSubscribeClickListener = saveclick.PopupSaveClickListener
