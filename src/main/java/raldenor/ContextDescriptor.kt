/*
 * Wraps a generated descriptor, delegating element data to it and tagging its serial name with a
 * class name.
 */
package raldenor

import kotlin.reflect.KClass

class ContextDescriptor(val original: PluginGeneratedSerialDescriptor, val kClass: KClass<*>) : SerialDescriptor {
    /**
     * Example: original name Foo with a kClass whose simple name is Bar gives Foo<Bar>.
     */
    override val serialName: String = "${original.serialName}<${kClass.simpleName}>"
    override val kind: com.bumptech.glide.c
        get() = original.kind

    override val elementsCount: Int
        get() = original.elementsCount

    override fun getElementName(index: Int): String = original.elementNames[index]
    override fun isElementOptional(index: Int): Boolean = original.elementOptional[index]
    override fun isNullable(): Boolean = false
    override fun getElementDescriptor(index: Int): SerialDescriptor = original.elementDescriptors[index]

    override fun equals(other: Any?): Boolean =
        other is ContextDescriptor && original == other.original && other.kClass == kClass

    /**
     * Uses kClass and serialName, which is derived from original, so descriptors that are equal
     * under equals hash the same.
     */
    override fun hashCode(): Int = kClass.hashCode() * 31 + serialName.hashCode()

    override fun toString(): String = "ContextDescriptor(kClass: $kClass, original: $original)"
}
