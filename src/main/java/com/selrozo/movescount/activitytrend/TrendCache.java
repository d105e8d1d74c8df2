/*
 * Keyed store of per-activity energy and step series, plus a default activity id used when no
 * other id applies.
 */
package com.selrozo.movescount.activitytrend;

import java.util.List;

public interface TrendCache
{
	List<String> getCachedActivityIds();

	List<Float> getEnergyValues( String id );
	void putEnergyValues(String id, List<Float> data);
	String getDefaultActivityId();
	List<Integer> getStepValues( String id );
	void putStepValues(String index, List<Integer> values);
}
