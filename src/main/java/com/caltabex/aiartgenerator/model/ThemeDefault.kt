package com.caltabex.aiartgenerator.model

/** The theme used when a result names none or an unknown one: "No Theme", no model override. */
val themeDefault: ThemeData = ThemeData()
