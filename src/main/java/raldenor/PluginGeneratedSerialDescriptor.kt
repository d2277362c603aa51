/*
 * Immutable descriptor built from a DescriptorBuilder, with element names, descriptors,
 * annotations and optional flags copied into arrays indexed by element position. Equality and the
 * cached hash use the serial name, type parameters and element descriptors, not element names.
 */
package raldenor

import v5.CachedNames
import v5.toDescriptorArray

class PluginGeneratedSerialDescriptor(
    override val serialName: String,
    override val kind: com.bumptech.glide.c,
    override val elementsCount: Int,
    typeParameters: List<SerialDescriptor>,
    builder: DescriptorBuilder
) : SerialDescriptor, CachedNames {

    @JvmField
    val annotations: List<Annotation> = builder.annotations

    /**
     * serialNames returns this set, so duplicate names collapse to one entry.
     */
    @JvmField
    internal val elementNameSet: Set<String> = builder.elementNames.toHashSet()

    /**
     * elementsCount is passed separately, so these arrays must hold at least that many entries or
     * the per-index methods throw.
     */
    @JvmField
    internal val elementNames: Array<String> = builder.elementNames.toTypedArray()

    val elementDescriptors: Array<SerialDescriptor> = toDescriptorArray(builder.elementDescriptors)


    val elementAnnotations: Array<List<Annotation>> = builder.elementAnnotations.toTypedArray()

    val elementOptional: BooleanArray = builder.elementOptionality.toBooleanArray()

    /** name to index mapping */
    @JvmField
    internal val indexMap: Map<String, Int> = elementNames.withIndex().associate {
        // With duplicate names the last index wins: names a, b, a map a to 2.
        it.value to it.index
    }

    private val typeParameterDescriptors: Array<SerialDescriptor> = toDescriptorArray(typeParameters)

    /**
     * Computed on first use and then reused; it hashes only serial names, a subset of what equals
     * compares, so equal descriptors get equal hashes.
     */
    private val hashCode: Int by lazy {
        var result = serialName.hashCode()
        result = 31 * result + typeParameterDescriptors.fold(1) { acc, descriptor -> 31 * acc + descriptor.serialName.hashCode() }
        result = 31 * result + elementDescriptors.fold(1) { acc, descriptor -> 31 * acc + descriptor.serialName.hashCode() }
        result
    }

    override val serialNames: Set<String>
        get() = elementNameSet

    override fun getElementName(index: Int): String = elementNames[index]

    override fun isElementOptional(index: Int): Boolean = elementOptional[index]

    override fun isNullable(): Boolean = false

    override fun getElementDescriptor(index: Int): SerialDescriptor = elementDescriptors[index]

    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is PluginGeneratedSerialDescriptor -> false
        serialName != other.serialName -> false
        else -> typeParameterDescriptors.contentEquals(other.typeParameterDescriptors) &&
                elementsCount == other.elementsCount &&
                0.until(elementsCount).all {
                    // Elements are matched by position on descriptor serial name and kind; element
                    // names and optional flags are ignored.
                    val descriptor1 = elementDescriptors[it]
                    val descriptor2 = other.getElementDescriptor(it)
                    if (descriptor1.serialName != descriptor2.serialName) {
                        return@all false
                    } else if (descriptor1.kind != descriptor2.kind) {
                        return@all false
                    }
                    return@all true
                }
    }

    override fun hashCode(): Int {
        return hashCode
    }

    override fun toString(): String {
        // Example: name Point with elements x and y of serial name kotlin.Int prints Point(x:
        // kotlin.Int, y: kotlin.Int).
        return 0.until(elementsCount).joinToString(
            ", ",
            prefix = "$serialName(",
            postfix = ")"
        ) { i ->
            getElementName(i) + ": " + getElementDescriptor(i).serialName
        }
    }
}
