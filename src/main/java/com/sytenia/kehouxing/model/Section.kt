/*
 * Immutable group header holding an index, a title and a weight.
 */
package com.sytenia.kehouxing.model

/**
 * 分组类
 */
class Section(
    val index: Int//分组索引
    , val title: String//分组标题
    , val weight: Int//标题权重
) {

    /**
     * Printed labels use an m prefix that the property names lack.
     */
    override fun toString(): String {
        return "Section{" +
                "mIndex=" + index +
                ", mTitle='" + title + '\'' +
                ", mWeight=" + weight +
                '}'
    }
}
