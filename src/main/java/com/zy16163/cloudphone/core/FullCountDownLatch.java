/*
 * A CountDownLatch that can release every waiter at once by draining whatever count remains.
 */
package com.zy16163.cloudphone.core;

import java.util.concurrent.CountDownLatch;

public class FullCountDownLatch extends CountDownLatch {
    public void countDownAll(){
        while (getCount()>0){
            countDown();
        }
    }
    public FullCountDownLatch(int count) {
        super(count);
    }
}
