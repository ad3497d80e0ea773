/*
 * Names the two data source keys as shared string constants.
 */
package com.torritro.ishare.eip.admin.service.sys.datasources;

/**
 * 第一个数据源和第二个数据源的名字<br>
 *
 */
public interface DataSourceNames {

	public static final String FIRST = "first";

	public static final String SECOND = "second";
}
