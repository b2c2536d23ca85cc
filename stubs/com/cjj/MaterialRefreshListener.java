// Stand-in for materialrefeshlayout's MaterialRefreshListener (com.cjj.materialrefeshlayout, not
// served on Maven Central): only the members this app calls.
package com.cjj;

public abstract class MaterialRefreshListener {

    /** Called when the user pulls to refresh. */
    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    /** Called when {@link MaterialRefreshLayout#finishRefresh()} ends the refresh. */
    public void onfinish() {
    }
}
