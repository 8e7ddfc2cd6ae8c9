package tasks

/** A finished payment, as handed to a [TaskListener]: its [result] is a receipt.TaskResult. */
class PaymentTask(val result: Any?)
