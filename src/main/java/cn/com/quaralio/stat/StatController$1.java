package cn.com.quaralio.stat;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.List;

class StatController$1 extends TypeReference<List<HashMap<String, Object>>> {
   final StatController controller;

   StatController$1(final StatController controller) {
      super();
      this.controller = controller;
   }
}
