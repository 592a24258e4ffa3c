(function () {
    if (window.Leoma) return;
    var callbacks = {}, seq = 0;
    window.Leoma = {
        Env: {/*$1*/},
        Rights: {/*$2*/},
        Invoke: function (handler, data, callback) {
            var message = {Handler: handler, Data: data, InterAction: callback ? 2 : 1};
            if (callback) { message.CallBack = String(++seq); callbacks[seq] = callback; }
            var answer = window.LeomaCore.Invoke(JSON.stringify(message));
            return answer ? JSON.parse(answer) : null;
        },
        CallBack: function (id, answer) {
            var callback = callbacks[id];
            delete callbacks[id];
            if (callback) callback(answer);
        }
    };
})();
