package com.tg.yj.personal.zxing.result;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.tg.yj.personal.zxing.CaptureActivity;

/**
 * 结果处理器的工厂类
 */
public final class ResultHandlerFactory {

  /**
   * This class is only used through its static methods.
   */
  private ResultHandlerFactory() {
  }

  /**
   * 使用zxing内置的结果解析器将解码的结果转换为解析好的结果
   * @param result zxing解码的结果
   * @return 解析好的结果
   */
  private static ParsedResult parseResult(Result result) {
    return ResultParser.parseResult(result);
  }

  /**
   * 静态工厂方法,创建解析好的结果处理器
   * @param activity 当前捕获活动
   * @param result 解码结果
   * @return 解析好的结果处理器
   */
  public static ResultHandler makeResultHandler(CaptureActivity activity, Result result) {
    ParsedResult parsedResult = parseResult(result);
    // Every result gets a TextResultHandler, whatever type the parser returns.
    return new TextResultHandler(activity, parsedResult, result);
  }

}
