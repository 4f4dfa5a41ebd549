package com.tc.router.flutter_tc_router;

// 栈管理事件: registered with OperatorStack, told when the page stack is to be cleaned
public interface OperatorStackImp {
    void cleanStack();
}
