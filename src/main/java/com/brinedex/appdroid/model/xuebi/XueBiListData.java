package com.brinedex.appdroid.model.xuebi;

/**
 * One row of the xuebi ledger (user/getxuebiblotter). No code reads its fields yet, so none are
 * declared.
 */
public class XueBiListData {
}
