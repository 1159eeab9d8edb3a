package com.brinedex.appdroid.model.payinfo;

/**
 * One entry of PayData's pay list. No code reads its fields, so none are declared.
 */
public class PayWay {
}
