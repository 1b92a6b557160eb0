/*
 * Stand-in for the IndexableRecyclerView library's entry contract (not served by any registry).
 */
package me.yokeyword.indexablerv;

/**
 * 可按索引排列的条目：getFieldIndexBy() 给出排索引用的文字（如城市名）
 */
public interface IndexableEntity {

    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    void setFieldPinyinIndexBy(String pinyin);
}
