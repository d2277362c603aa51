/*
 * Holds one FAQ entry; isShowContent is mutable to track expansion per item.
 */
package faq

data class FaqData(val title: String, val content: String, var isShowContent: Boolean = false) {
    override fun toString(): String =
        "FAQData(title=$title, content=$content, isShowContent=$isShowContent)"
}
