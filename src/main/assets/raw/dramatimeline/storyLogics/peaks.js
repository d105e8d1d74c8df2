// Story logic: the moments of a move worth a scene, each the sample where one measure peaks
// ("max") or bottoms out ("min"). Logic files add to storyLogics; storyLib.js reads them.
var storyLogics = (typeof storyLogics === 'undefined' ? [] : storyLogics).concat([
    {type: 'heartRate', field: 'HeartRate', pick: 'max'},
    {type: 'speed', field: 'Speed', pick: 'max'},
    {type: 'altitude', field: 'Altitude', pick: 'max'}
]);
