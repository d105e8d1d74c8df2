/*
 * Generic insight element: shows the state it is given as a list of its fields.
 */
(function () {
    function Generic(selector, size) {
        this.root = document.querySelector(selector) || document.body;
        this.width = size.width;
        this.height = size.height;
    }

    Generic.getElementName = function (language) {
        return 'Insight';
    };

    Generic.prototype.update = function (state) {
        this.root.innerHTML = '';
        var box = document.createElement('div');
        box.setAttribute('style', 'font-family:sans-serif;padding:8px 16px;font-size:12px;color:#222222;');
        for (var key in state) {
            if (state.hasOwnProperty(key)) {
                var line = document.createElement('div');
                line.appendChild(document.createTextNode(key + ': ' + JSON.stringify(state[key])));
                box.appendChild(line);
            }
        }
        this.root.appendChild(box);
        return '';
    };

    window.Generic = Generic;
})();
