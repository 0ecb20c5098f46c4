/*
 * Holds one timestamp per DelayState, each starting at 0; timeFor picks the field for the given
 * state with an exhaustive when, so adding a DelayState forces a new branch.
 */
package com.synetix.components.ultradownloader.misc

//存储 4 个状态的延时时间戳
class DelayTimestamps {
    private var startTime: Long = 0           // 开始启动延时的时间戳
    private var addedTime: Long = 0           // 添加任务后的延时时间戳
    private var resumeTime: Long = 0          // 恢复任务的延时时间戳
    private var stopTime: Long = 0            // 停止任务的延时时间戳

    /**
     * 根据状态获取对应的时间戳
     */
    fun timeFor(state: DelayState): Long {
        return when (state) {
            DelayState.START -> startTime
            DelayState.Added -> addedTime
            DelayState.Resume -> resumeTime
            DelayState.Stop -> stopTime
        }
    }
}
